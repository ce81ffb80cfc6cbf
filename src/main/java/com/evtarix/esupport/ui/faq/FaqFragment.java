/*
 * Shows the FAQ list in a RecyclerView, loaded from the server through ApiInterface.get_faq with
 * the current search text and category id. Several paths lead into get_data: the first load after
 * the view is created, a swipe to refresh, each change of the search text, and a press of Filter
 * in the category dialog; all of them fill the one items list that the adapter shares. The
 * category dialog loads its choices through kategori_get and writes the pick into kategori_id and
 * kategori_pos, which stay set for later requests.
 */
package com.evtarix.esupport.ui.faq;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtarix.esupport.MainActivity;
import com.evtarix.esupport.R;
import com.evtarix.esupport.adapter.FilterKategoriAdapter;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mFaq;
import com.evtarix.esupport.model.mKategori;
import com.google.android.material.snackbar.Snackbar;
import com.material.components.widget.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqFragment extends Fragment {
    private View parent_view;
    private RecyclerView recyclerView;
    final String TAG = "Faq Fragment";
    SwipeRefreshLayout refreshLayout;
    /**
     * Created in initComponent and handed to the adapter; responses clear and refill this same
     * list rather than replacing it, so the adapter keeps seeing the current data.
     */
    List<FaqModel> items;

    private FaqAdapterListExpand mAdapter;
    ArrayList<mKategori.Data> itemsKategori = new ArrayList<>();
    /**
     * kategori_pos is passed to FilterKategoriAdapter as the entry to show chosen, so both
     * defaults point at the first entry of the category list.
     */
    public String   kategori_id = "0",
                    search_str = "";
    public int kategori_pos = 0;

    /**
     * Set by each get_data call; kategori_get uses it too, so the filter dialog relies on get_data
     * having run once, which onViewCreated does.
     */
    public ApiInterface mApiInterface;
    /** The latest list request; answers to earlier ones are dropped. */
    private Call<mFaq> listCall;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq, container, false);

        ((MainActivity) getActivity()).set_active(R.id.menuFaq);
        // set_active above marks the FAQ entry in MainActivity's menu; the cast needs the host
        // activity to be a MainActivity.
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View parent_view, Bundle savedInstanceState) {
        super.onViewCreated(parent_view, savedInstanceState);
        this.parent_view = parent_view;

        // initComponent must run first: get_data uses refreshLayout, items and mAdapter, which it
        // creates.
        initComponent();
        init_toolbar(parent_view);

        get_data();
    }

    private void initComponent() {
        refreshLayout = parent_view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        get_data();
                    }
                }
        );

        recyclerView = parent_view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LineItemDecoration(getContext(), LinearLayout.VERTICAL));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        items = new ArrayList<>();

        mAdapter = new FaqAdapterListExpand(getContext(), items);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new FaqAdapterListExpand.OnItemClickListener() {
            @Override
            public void onItemClick(View view, FaqModel obj, int position) {
                Snackbar.make(parent_view, "Item " + obj.tanya + " clicked", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void get_data() {
        Log.d("faq", "faq");
        // The spinner is switched off by the answer to the latest request, or by a failed call.
        refreshLayout.setRefreshing(true);
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        // search_str and the kategori_id chosen in the filter dialog ("0": all) are both sent.
        Call<mFaq> dataCall = mApiInterface.get_faq(search_str, kategori_id);
        listCall = dataCall;
        dataCall.enqueue(new Callback<mFaq>() {
            @Override
            public void onResponse(Call<mFaq> call, Response<mFaq> response) {
                // An answer to an older call returns here without touching the spinner, since the
                // latest call turns it off; e.g. typing "ab" sends one request for "a" and one for
                // "ab", and only the one for "ab" fills the list.
                if (call != listCall) return;
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    int status = response.body().getStatus();
                    // A status of 0 or less, like an unsuccessful response, leaves the list as it
                    // was; only a positive status replaces it.
                    if (status > 0 ){
                        items.clear();
                        items.addAll(response.body().getData());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<mFaq> call, Throwable t) {
                // Failures are not checked against listCall, so a failed older call also stops the
                // spinner and shows the toast.
                refreshLayout.setRefreshing(false);
                Toast.makeText(refreshLayout.getContext(), R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void init_toolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);

        // The activity's MenuInflater fills the toolbar's own menu, so the filter and search items
        // live on this toolbar rather than in the activity's options menu.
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
                // Submitting needs no request of its own: each change of text has already sent
                // one.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new request; get_data shows only the answer to the
                // latest one.
                search_str = newText;
                get_data();
                return false;
            }
        });
    }

    private void init_dialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_filter_faq, null);

        //set recyclerView
        RecyclerView recyclerKategori = dialogView.findViewById(R.id.recyclerview);
        // Categories are laid out three per row; the adapter gets itemsKategori before it is
        // filled and kategori_pos as the entry to show chosen.
        recyclerKategori.setLayoutManager(new GridLayoutManager(getContext(), 3));
        final FilterKategoriAdapter adapterKategori = new FilterKategoriAdapter(itemsKategori, getContext(), kategori_pos);
        recyclerKategori.setAdapter(adapterKategori);
        // Refills itemsKategori from the server each time the dialog opens.
        kategori_get(adapterKategori);

        //set dialog form content
        dialog.setView(dialogView);

        //set action button
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Filter reloads with the current search text and the chosen category, held in
                // kategori_id and kategori_pos.
                get_data();
                dialogInterface.dismiss();
            }
        });

        adapterKategori.Listener(new FilterKategoriAdapter.Listener() {
            @Override
            public void setOnclickListener(int pos) {
                // The pick is stored as soon as it is tapped, not only on Filter, so a dialog
                // closed without Filter still changes the category sent by the next search or
                // refresh.
                kategori_id = itemsKategori.get(pos).getId();
                kategori_pos = pos;
            }
        });

        dialog.show();
    }

    private void kategori_get(FilterKategoriAdapter adapterKategori) {
        Call<mKategori> dataCall = mApiInterface.get_faq_kategori();
        dataCall.enqueue(new Callback<mKategori>() {
            @Override
            public void onResponse(Call<mKategori> call, Response<mKategori> response) {
                // An unsuccessful response counts as status 0, so the current category list stays.
                int status = response.isSuccessful() ? response.body().getStatus() : 0;
                if (status > 0 ){
                    itemsKategori.clear();
                    // A "0" entry is put first, matching the default kategori_id and kategori_pos,
                    // and the server's categories follow it from position 1.
                    itemsKategori.add(new mKategori.Data("0", "Semua"));
                    itemsKategori.addAll(response.body().getData());

                    adapterKategori.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<mKategori> call, Throwable t) {
                Toast.makeText(refreshLayout.getContext(), R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });
    }
}
