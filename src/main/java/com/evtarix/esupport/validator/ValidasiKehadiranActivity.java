/*
 * Opens the scanner as soon as the screen is created, and again on each button tap. The scanner
 * app returns the QR text in SCAN_RESULT, which is sent with the validator's user id to
 * meetup_validasi. On a positive status the label shows the client's name and queue number;
 * otherwise it shows the server's msg, or the gagal_server string when the HTTP call failed.
 */
package com.evtarix.esupport.validator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The validator's scan: another app reads the client's QR code, and its meet-up is marked
 * attended through meetup_validasi.
 */
public class ValidasiKehadiranActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult recognise this scan's result.
     */
    public static final int SCAN_QR = 201;
    public final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
    TextView lbl_hasil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_kehadiran);
        lbl_hasil = findViewById(R.id.lbl_hasil);
        findViewById(R.id.btn_scan).setOnClickListener(v -> scan());
        scan();
    }

    private void scan() {
        // Implicit intent: a separate installed app that answers this SCAN action does the
        // reading.
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_QR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request's result or a missing intent leaves the label
        // unchanged.
        if (requestCode != SCAN_QR || resultCode != RESULT_OK || data == null) return;

        mApiInterface.meetup_validasi(data.getStringExtra("SCAN_RESULT"), new Session(this).getUser_id()).enqueue(new Callback<mResponse>() {
            @Override
            public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    JsonObject item = response.body().getData();
                    // For example, name A with queue number 3 shows as "A", then "No. Antrian 3"
                    // on the next line.
                    lbl_hasil.setText(item.get("nama_lengkap").getAsString() + "\nNo. Antrian " + item.get("meet_up_nomor_antrian").getAsString());
                } else {
                    lbl_hasil.setText(response.isSuccessful() ? response.body().getMsg() : getString(R.string.gagal_server));
                }
            }

            // A network failure leaves the label as it was.
            @Override
            public void onFailure(Call<mResponse> call, Throwable t) {
            }
        });
    }
}
