/*
 * Lists the session user's tickets from get_tiket_list in a HistoryRecyclerViewAdapter; tapping a
 * row opens TiketChat with the row id as the room_id extra. The list reloads on every onResume and
 * on pull-to-refresh, and each successful answer replaces it whole. session and refreshLayout are
 * set in onViewCreated, which runs before onResume, so getData finds them ready.
 */
package com.evtarix.esupport.ui.tiket;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtarix.esupport.MainActivity;
import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.activity.TiketChat;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mHistory;
import com.evtarix.esupport.ui.history.HistoryRecyclerViewAdapter;
import com.evtarix.esupport.ui.history.HistoryRecyclerViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's tickets (an admin's: all of them), in the rows of the history list; a tap opens the
 * ticket's chat.
 */
public class TiketFragment extends Fragment {
    public final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
    Session session;
    SwipeRefreshLayout refreshLayout;
    /**
     * Shared by reference with the adapter. It is cleared and refilled in place, never reassigned,
     * so the adapter keeps seeing it.
     */
    List<HistoryRecyclerViewModel> items = new ArrayList<>();
    HistoryRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the history list layout; the toolbar title is set to "Tiket" in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        ((MainActivity) getActivity()).set_active(R.id.menuTiket);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new Session(getActivity());
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle("Tiket");

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryRecyclerViewAdapter(getContext(), items);
        // The kind argument is not used; every row opens the chat of the room whose id was tapped.
        adapter.setOnClickListener((jenis, id) -> {
            Intent intent = new Intent(getContext(), TiketChat.class);
            intent.putExtra("room_id", id);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // A pull runs the same reload as onResume.
        refreshLayout.setOnRefreshListener(this::getData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows changes made in TiketChat, such as a closed or deleted ticket, when
        // the user comes back.
        getData();
    }

    public void getData() {
        mApiInterface.get_tiket_list(session.getUser_id()).enqueue(new Callback<mHistory>() {
            @Override
            public void onResponse(Call<mHistory> call, Response<mHistory> response) {
                // The spinner stops before the status check, so it also stops on a refused answer.
                // A refusal keeps the old rows.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    items.clear();
                    items.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<mHistory> call, Throwable t) {
                // Network failure keeps the current rows and only stops the spinner.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
