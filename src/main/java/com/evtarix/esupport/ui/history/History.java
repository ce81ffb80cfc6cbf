/*
 * Shows the user's history list from get_history, filtered by the search text and a date range
 * picked in a filter dialog, and lets the user open each entry. A tiket entry opens TiketChat for
 * its room; a meetup entry, for users whose getUserJenisId() is 2, opens a dialog that loads the
 * meetup's rating categories with their saved scores, lets the user pick a category and set one to
 * five stars, and posts all scores with penilaian_save. The rating dialog's state lives in fields
 * shared by its listeners: frmNilai maps each category button's view id to its score, iKategori
 * holds the selected button's id, and dialogView is the current dialog's layout.
 */
package com.evtarix.esupport.ui.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtarix.esupport.Datepicker;
import com.evtarix.esupport.MainActivity;
import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.activity.TiketChat;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mHistory;
import com.evtarix.esupport.model.mNilai;
import com.evtarix.esupport.model.mResponse;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class History extends Fragment {
    private View parent_view;

    AlertDialog.Builder dialog;
    LayoutInflater inflater;
    /**
     * Replaced by each rating dialog; clickNilai and starClick look the stars up in it, so they
     * act on the latest dialog.
     */
    View dialogView;

    private RecyclerView recyclerView;
    List<HistoryRecyclerViewModel> items;

    SwipeRefreshLayout refreshLayout;
    private HistoryRecyclerViewAdapter adapter;

    /**
     * Built once when the fragment is created, so no method has to run before a request can be
     * made.
     */
    public final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
    Session session;

    /**
     * Views of the latest filter dialog; null until it first opens, and getData reads their text
     * even after it closes.
     */
    EditText tgl_mulai, tgl_selesai;
    private String search_str;
    /** The latest list request; answers to earlier ones are dropped. */
    private Call<mHistory> listCall;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        ((MainActivity)getActivity()).set_active(R.id.menuHistory);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new Session(getActivity());

        parent_view = view;

        init_toolbar(view);
        initComponent();
    }

    public void initComponent() {
        // The rating maps are created here, once, and init_dialog_nilai only clears them, so it
        // must not run before initComponent.
        frmNilai = new HashMap<>();
        mapFormNilai = new HashMap<>();

        refreshLayout = parent_view.findViewById(R.id.refreshLayout);

        recyclerView = parent_view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        items = new ArrayList<>();

        adapter = new HistoryRecyclerViewAdapter(getContext(), items);

        adapter.setOnClickListener(new OnClickListener() {
            @Override
            public void setOnclickListener(String type, String id) {
                Intent intent;
                // type "tiket" opens the chat with id as room_id; "meetup" opens the rating dialog
                // only for users whose getUserJenisId() is 2; any other type does nothing.
                switch (type) {
                    case "tiket":
                        intent = new Intent(getContext(), TiketChat.class);
                        intent.putExtra("room_id", id);
                        intent.putExtra("berikan_nilai", false);
                        startActivity(intent);
                        break;
                    case "meetup":
                        if (session.getUserJenisId() == 2 ) {
                            init_dialog_nilai(id);
                        }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData();
                    }
                }
        );

        // The first load shows no spinner: getData never switches it on, only off, while a swipe
        // turns it on by itself.
        getData();
    }

    public void getData(){
        // search_str is null until the user types, and the dates until the filter dialog opens;
        // null is not sent.
        Call<mHistory> dataCall = mApiInterface.get_history(session.getUser_id(), search_str,
                tgl_mulai == null ? null : tgl_mulai.getText().toString(), tgl_selesai == null ? null : tgl_selesai.getText().toString());
        listCall = dataCall;

        dataCall.enqueue(new Callback<mHistory>() {
            @Override
            public void onResponse(Call<mHistory> call, Response<mHistory> response) {
                // Answers to older calls are dropped without stopping the spinner, which the
                // latest call does; failures are not checked this way.
                if (call != listCall) return;
                refreshLayout.setRefreshing(false);

                // An unsuccessful response or a status of 0 or less keeps the current list.
                int status = response.isSuccessful() ? response.body().getStatus() : 0;
                if (status > 0) {
                    items.clear();
                    items.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<mHistory> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(refreshLayout.getContext(), R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void init_toolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);

        MenuInflater inflater = ((MainActivity)getActivity()).getMenuInflater();
        Menu menu = toolbar.getMenu();
        inflater.inflate(R.menu.listview_menu, menu);
        MenuItem filter = menu.findItem(R.id.filter);
        filter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                init_dialog();
                return false;
            }
        });

        MenuItem search = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change of text starts a new request; the text kept in search_str is also
                // sent by a refresh or by the filter.
                search_str = newText;
                getData();
                return false;
            }
        });
    }

    private void init_dialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // Each opening inflates new date fields and points tgl_mulai and tgl_selesai at them, so
        // dates from an earlier dialog are not kept; tgl_mulai is not prefilled here.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_filter_history, null);


        //set form content
        tgl_mulai = dialogView.findViewById(R.id.tgl_mulai);
        tgl_mulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Datepicker bound to tgl_mulai with the dd/MM/yyyy format is made for each
                // tap on the start field.
                Datepicker datepicker = new Datepicker(tgl_mulai, "dd/MM/yyyy", getContext());
                datepicker.Show();
            }
        });
        tgl_selesai = dialogView.findViewById(R.id.tgl_selesai);
        Datepicker datepicker = new Datepicker(tgl_selesai, "dd/MM/yyyy", getContext());
        // The end field is prefilled with datepicker.getDate() and keeps this one Datepicker for
        // all its taps.
        tgl_selesai.setText(datepicker.getDate());
        tgl_selesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datepicker.Show();
            }
        });

        dialog.setView(dialogView);

        //set action button
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reloads with search_str and the text of both date fields.
                getData();
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }

    //#nilai-meetup
    private HashMap<Integer, Integer> frmNilai;
    private HashMap<String, String> mapFormNilai;
    /**
     * Added to each category id to form its button's view id and subtracted again in
     * penilaian_save; e.g. category 3 gets view id 1103.
     */
    private final int idKat = 1100;
    /**
     * View id of the selected category button, 0 when none is selected.
     */
    private int iKategori;
    /**
     * Last selected category button, set back to the plain background when another is picked.
     */
    private View prevViewBtn;
    /**
     * Star views in order; a score n lights the first n of them.
     */
    final List<Integer> star = Arrays.asList(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5);

    public void init_dialog_nilai(String meet_up_id) {
        // Each dialog starts with no category and no scores, so none of an earlier meetup's are sent.
        frmNilai.clear();
        mapFormNilai.clear();
        iKategori = 0;
        dialog = new AlertDialog.Builder(getContext());
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.popup_nilai_meetup, null);

        TextView tvKet = dialogView.findViewById(R.id.tv_keterangan);
        tvKet.setText("Berikut adalah ulasan anda sebelumnya");

        LinearLayout ly_kategori = dialogView.findViewById(R.id.btn_kategori);

        Call<mNilai> dataCall = mApiInterface.get_meetup_dinilai(meet_up_id);
        dataCall.enqueue(new Callback<mNilai>() {
            @Override
            public void onResponse(Call<mNilai> call, Response<mNilai> response) {
                // Stops if the fragment is no longer added, since getContext and getResources are
                // used below.
                if (!isAdded()) return;
                int status = response.isSuccessful() ? response.body().getStatus() : 0;
                if (status > 0) {
                    int i = 0;
                    for (JsonObject item: response.body().getData()) {
                        String nama = item.get("nilai_kategori_nama").getAsString();
                        int id = item.get("nilai_kategori_id").getAsInt() + idKat;

                        Button btn = new Button(getContext());
                        btn.setOnClickListener(clickNilai);
                        btn.setText(nama);
                        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green, null));
                        btn.setTextColor(getResources().getColor(R.color.white));
                        btn.setId(id);
                        // The saved score is stored before the button can be clicked: clickNilai
                        // reads frmNilai for the button's id to paint the stars.
                        frmNilai.put(id, item.get("meet_up_nilai_value").getAsInt());
                        ly_kategori.addView(btn);

                        // Only the first category, at i == 0, is clicked, so it starts selected
                        // with its saved score shown.
                        if (i < 1) {
                            btn.performClick();
                        }
                        i++;
                    }
                }
            }

            @Override
            public void onFailure(Call<mNilai> call, Throwable t) {
                Toast.makeText(dialogView.getContext(), R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });

        // Star listeners are set at once, without waiting for the categories to load.
        for (int i=0; i < star.size(); i++) {
            ImageView _star = dialogView.findViewById(star.get(i));
            _star.setOnClickListener(starClick);
        }

        dialog.setView(dialogView);
        dialog.setCancelable(true);

        // Saving posts every category in frmNilai, changed or not, through penilaian_save.
        dialog.setPositiveButton("Berikan Nilai", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                penilaian_save(meet_up_id);
            }
        });

        dialog.show();
    }

    /**
     * Selecting a category: moves the highlight from prevViewBtn to the tapped button, records its
     * id in iKategori and repaints the stars from its stored score; e.g. score 2 leaves star1 and
     * star2 yellow and the other three grey.
     */
    private View.OnClickListener clickNilai = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Kategori
            if (prevViewBtn != null) {
                prevViewBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green, null));
            }
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green_selection, null));

            prevViewBtn = v;
            iKategori = v.getId();

            // star
            for (int i=0; i < star.size(); i++) {
                ImageView iv = dialogView.findViewById(star.get(i));
                iv.setColorFilter(getResources().getColor(R.color.grey_80));
            }
            for (int i=0; i < frmNilai.get(v.getId()); i++) {
                ImageView iv = dialogView.findViewById(star.get(i));
                iv.setColorFilter(getResources().getColor(R.color.yellow_600));
            }
        }
    };

    private View.OnClickListener starClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Position of the tapped star in star, 0 to 4; star3 gives 2, which is stored as score
            // 3.
            int i = star.indexOf(v.getId());
            // iKategori is set only by clickNilai; until a category is selected it is 0 and a
            // star stores nothing.
            if (iKategori == 0) return;
            frmNilai.put(iKategori, i + 1);

            // All five are greyed first so that lowering a score also clears the higher stars.
            for (int index=0; index < star.size(); index++) {
                ImageView iv = dialogView.findViewById(star.get(index));
                iv.setColorFilter(getResources().getColor(R.color.grey_80));
            }

            for (int index=0; index < (i + 1); index++) {
                ImageView iv = dialogView.findViewById(star.get(index));
                iv.setColorFilter(getResources().getColor(R.color.yellow_600));

            }
        }
    };

    /**
     * Builds the form sent by penilaian_save_meetup: meet_up_id, user_id and one
     * nilai_kategori[id] entry per category, the id found by taking idKat off the view id; e.g.
     * view id 1103 with score 4 gives nilai_kategori[3] = 4.
     */
    private void penilaian_save(String meetUpId) {
        // mapFormNilai is created once in initComponent and cleared by each dialog.
        mapFormNilai.put("meet_up_id", meetUpId);
        mapFormNilai.put("user_id", session.getUser_id());

        for(Map.Entry<Integer, Integer> item: frmNilai.entrySet()){
            String kat_id = String.format("nilai_kategori[%s]",item.getKey() - idKat);
            mapFormNilai.put(kat_id, item.getValue().toString());
        }

        Call<mResponse> dataCall = mApiInterface.penilaian_save_meetup(mapFormNilai);

        dataCall.enqueue(new Callback<mResponse>() {
            @Override
            public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                if (!isAdded()) return;
                // Shows the server's message on success, otherwise the generic server error
                // string.
                Toast.makeText(getContext(), response.isSuccessful() ? response.body().getMsg() : getString(R.string.gagal_server), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<mResponse> call, Throwable t) {
                // A failed call is only logged, with no message to the user.
                Log.e("Err", "onFailure: " + t.getMessage());
            }
        });

    }
}
