/*
 * Runs the client's meet-up request form. Categories from get_meetup_kategorirv fill a
 * three-column FilterKategoriAdapter grid, whose listener stores the tapped category's id. The
 * date field opens a Datepicker that writes dd/MM/yyyy. kirim checks the category, then the date
 * and description, and then posts meetup_save with the session's user id. The screen closes only
 * on a positive status.
 */
package com.evtarix.esupport.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.Datepicker;
import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.adapter.FilterKategoriAdapter;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mKategori;
import com.evtarix.esupport.model.mResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client's meet-up request: a category, a date and a description, saved through meetup_save.
 */
public class MeetUpForm extends AppCompatActivity {
    /**
     * Built by the field initializer, so the client exists before onCreate runs.
     */
    public final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
    Session session;
    /**
     * The same list object is handed to the adapter. The callback fills it in place and then
     * notifies, so the adapter sees the new rows.
     */
    ArrayList<mKategori.Data> itemsKategori = new ArrayList<>();
    /**
     * Stays null until a category is tapped; kirim treats null as no choice made.
     */
    public String kategori_id;
    EditText tgl_meetup, input_keterangan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_up_form);
        session = new Session(this);

        RecyclerView recyclerKategori = findViewById(R.id.recyclerview);
        recyclerKategori.setLayoutManager(new GridLayoutManager(this, 3));
        // -1 starts the grid with no category marked, matching the null kategori_id.
        FilterKategoriAdapter adapterKategori = new FilterKategoriAdapter(itemsKategori, this, -1);
        // pos is an adapter position in the same list the adapter shows, so it indexes
        // itemsKategori directly.
        adapterKategori.Listener(pos -> kategori_id = itemsKategori.get(pos).getId());
        recyclerKategori.setAdapter(adapterKategori);

        mApiInterface.get_meetup_kategorirv().enqueue(new Callback<mKategori>() {
            @Override
            public void onResponse(Call<mKategori> call, Response<mKategori> response) {
                // A refused answer or a failure leaves the grid empty, and kirim can then never
                // pass the category check.
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    itemsKategori.addAll(response.body().getData());
                    adapterKategori.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<mKategori> call, Throwable t) {
            }
        });

        tgl_meetup = findViewById(R.id.tgl_meetup);
        // A new Datepicker on each tap opens at today's date, not at the date chosen earlier.
        tgl_meetup.setOnClickListener(v -> new Datepicker(tgl_meetup, "dd/MM/yyyy", this).Show());
        input_keterangan = findViewById(R.id.input_keterangan);
        findViewById(R.id.btn_kirim).setOnClickListener(v -> kirim());
    }

    private void kirim() {
        // Checked first, with a toast, because the grid has no field to carry an error.
        if (kategori_id == null) {
            Toast.makeText(this, "Pilih kategori meet up!", Toast.LENGTH_LONG).show();
            return;
        }
        // The first empty field gets the error and sending stops. With both empty, only the date
        // is marked.
        for (EditText field : new EditText[]{tgl_meetup, input_keterangan}) {
            if (TextUtils.isEmpty(field.getText().toString())) {
                field.setError("Maaf, input harus diisi!");
                return;
            }
        }
        mApiInterface.meetup_save(session.getUser_id(), kategori_id, tgl_meetup.getText().toString(), input_keterangan.getText().toString()).enqueue(new Callback<mResponse>() {
            @Override
            public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                // Shows the server's msg when the HTTP call succeeded, and the gagal_server string
                // otherwise.
                Toast.makeText(MeetUpForm.this, response.isSuccessful() ? response.body().getMsg() : getString(R.string.gagal_server), Toast.LENGTH_LONG).show();
                // A refused request keeps the form open and filled so the user can correct it and
                // send again.
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<mResponse> call, Throwable t) {
            }
        });
    }
}
