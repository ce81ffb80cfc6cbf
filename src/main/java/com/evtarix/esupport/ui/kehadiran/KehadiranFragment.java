/*
 * Shows a refreshable attendance list fetched through Retrofit, narrowed by a toolbar search box
 * and a filter dialog of categories and dates. onViewCreated builds the adapter around the items
 * list and loads it. Swipe-to-refresh, each search keystroke and the dialog's Filter button all
 * call getData again, which refills that same list in place. The dialog writes the chosen category
 * and its date fields into this fragment's fields, so later getData calls send them. Categories
 * are fetched again each time the dialog opens.
 */
package com.evtarix.esupport.ui.kehadiran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtarix.esupport.Datepicker;
import com.evtarix.esupport.MainActivity;
import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.adapter.FilterKategoriAdapter;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mKategori;
import com.evtarix.esupport.model.mKehadiran;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KehadiranFragment extends Fragment {

    /**
     * Built once per fragment instance from ApiClient's Retrofit client, and both requests here go
     * through it.
     */
    public final ApiInterface
            mApiInterface = ApiClient.getClient().create(ApiInterface.class);
    Session session;
    KehadiranRecyclerViewAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Handed to the adapter, so getData must clear and refill this list rather than replace it. A
     * new list object would leave the adapter showing the old rows.
     */
    ArrayList<KehadiranRecyclerViewModel> items;

    /**
     * Both stay null until the filter dialog first opens, and until then getData sends null dates.
     * Afterwards they point at the last dialog's fields, whose text stays after the dialog closes.
     */
    EditText tgl_mulai, tgl_selesai;
    ArrayList<mKategori.Data> itemsKategori = new ArrayList<>();
    /**
     * "0" means all categories, matching the first entry kategori_get adds. kategori_pos is that
     * entry's index and is passed to the dialog's adapter when the dialog reopens.
     */
    public String kategori_id = "0";
    public int kategori_pos = 0;

    public String search_str = "";
    /** The latest list request; answers to earlier ones are dropped. */
    private Call<mKehadiran> listCall;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        session = new Session(getActivity());
        // User types above 1 mark the attendance menu entry active, and all other types clear the
        // active entry.
        if (session.getUserJenisId() > 1) {
            ((MainActivity) getActivity()).set_active(R.id.menuKehadiran);
        } else {
            ((MainActivity) getActivity()).set_no_active();
        }
        View view = inflater.inflate(R.layout.fragment_kehadiran, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init_toolbar(view);

        refreshLayout    = view.findViewById(R.id.refreshLayout);
        recyclerView    = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        items = new ArrayList<>();
        adapter = new KehadiranRecyclerViewAdapter(items, getContext());
        recyclerView.setAdapter(adapter);
        // The first load. Later loads come from the refresh listener, the search box and the
        // filter dialog.
        getData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

    }

    /**
     * Fetches the list filtered by search_str, kategori_id and, once the filter dialog has opened,
     * its dates. Any answer stops the refresh spinner; a response with status 0 or less, or an
     * HTTP error, leaves the old list as it is, and a failed call says so.
     */
    public void getData() {
        Log.d("Kehadiran", "kehadiran");
        Call<mKehadiran> get = mApiInterface.get_meetup_list(search_str, kategori_id,
                tgl_mulai == null ? null : tgl_mulai.getText().toString(), tgl_selesai == null ? null : tgl_selesai.getText().toString());
        // Recorded before enqueue so that onResponse can tell whether this call is still the
        // latest. When a newer getData replaces it, the older answer is ignored and the newer call
        // stops the spinner.
        listCall = get;
        get.enqueue(new Callback<mKehadiran>() {
            @Override public void onResponse(Call<mKehadiran> call,  Response<mKehadiran> response) {
                if (call != listCall) return;
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    items.clear();
                    items.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                }
            }
            @Override public void onFailure(Call<mKehadiran> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(refreshLayout.getContext(), R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void init_toolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        MenuInflater menuInflater = ((MainActivity) getActivity()).getMenuInflater();
        Menu menuItem= toolbar.getMenu();
        menuInflater.inflate(R.menu.listview_menu, menuItem);
        menuItem.findItem(R.id.filter)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        init_dialog();
                        // Returning false leaves the click unconsumed, so normal menu handling
                        // still runs after the dialog opens.
                        return false;
                    }
                });

        SearchView searchView = (SearchView) menuItem.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String newText) {
                // Submit has nothing to do, because the text was already loaded as it was typed.
                return false;
            }
            @Override public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new request; getData shows only the answer to the
                // latest one.
                search_str = newText;
                getData();
                return false;
            }
        });
    }

    /**
     * Builds a new dialog each time. The fragment's date fields and the category listener then
     * refer to this dialog's views.
     */
    private void init_dialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        View dialogView   = getLayoutInflater().inflate(R.layout.dialog_filter_meetup, null);

        tgl_mulai 		    = (EditText) dialogView.findViewById(R.id.tgl_mulai);
        tgl_mulai.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The start date opens a new picker on each tap. The end date below reuses one
                // picker.
                new Datepicker(tgl_mulai, "dd/MM/yyyy", getContext()).Show();
            }
        });
        tgl_selesai 		= (EditText) dialogView.findViewById(R.id.tgl_selesai);

        Datepicker datepicker = (new Datepicker(tgl_selesai, "dd/MM/yyyy", getContext()));
        // Prefills the end date from that picker's getDate(), so the end field starts with text
        // while the start field may be empty.
        tgl_selesai.setText(datepicker.getDate());
        tgl_selesai.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                datepicker.Show();
            }
        });

        RecyclerView recyclerViewDialog = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        // Lays out the categories three per row.
        recyclerViewDialog.setLayoutManager(new GridLayoutManager(getContext(), 3));

        FilterKategoriAdapter kategoriAdapter = new FilterKategoriAdapter(itemsKategori, getContext(), this.kategori_pos);
        recyclerViewDialog.setAdapter(kategoriAdapter);
        // The adapter starts with the current itemsKategori, which holds the categories fetched
        // earlier (empty on the first open) until this request returns and refills it.
        kategori_get(kategoriAdapter);


        alertDialog.setView(dialogView);
        // Uses the negative button slot, so "Filter" is placed where a cancel button would usually
        // go. Tapping it reloads the list with the search text, category and dates.
        alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                "Filter",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the current search text, kategori_id and this dialog's date
                        // fields.
                        getData();
                        dialog.dismiss();
                    }
                });

        kategoriAdapter.Listener(new FilterKategoriAdapter.Listener() {
            @Override public void setOnclickListener(int position) {
                // A tap only records the choice, and the list reloads when Filter is pressed.
                // Positions index itemsKategori, so position 0 picks the added entry with id "0".
                kategori_id = itemsKategori.get(position).getId();
                kategori_pos = position;
            }
        });
        alertDialog.show();
    }

    private void kategori_get(final FilterKategoriAdapter kategoriAdapter) {
        Call<mKategori> get = mApiInterface.get_meetup_kategorirv();
        get.enqueue(new Callback<mKategori>() {
            @Override public void onResponse(Call<mKategori> call,  Response<mKategori> response) {
                // An HTTP error or a status of 0 or less keeps the previous categories. On success
                // the list is rebuilt with the all-categories entry first.
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    itemsKategori.clear();
                    // entry with id "0" stands for all categories
                    itemsKategori.add(new mKategori.Data("0", "Semua"));
                    itemsKategori.addAll(response.body().getData());
                    kategoriAdapter.notifyDataSetChanged();
                }
            }
            // A failed category request shows nothing, and the dialog keeps whatever categories it
            // already had.
            @Override public void onFailure(Call<mKategori> call, Throwable t) {
            }
        });
    }
}
