/*
 * Shows history entries as rows of the item_history layout, each with a name, date and
 * description. A tapped row passes its jenis and target_id to the one OnClickListener set by the
 * caller. The constructor's list is kept, not copied, so its owner changes that list and then
 * notifies this adapter.
 */
package com.evtarix.esupport.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.ViewHolder>{
    /**
     * Must be set before any row is tapped, because the row click handler calls it with no null
     * check.
     */
    private OnClickListener onClickListener;
    /**
     * The constructor always replaces this, so the empty list built here is never read once an
     * adapter exists.
     */
    private List<HistoryRecyclerViewModel> items = new ArrayList<>();
    private Context context;

    public HistoryRecyclerViewAdapter(Context context, List<HistoryRecyclerViewModel> model_array) {
        this.items = model_array;
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public HistoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(vw);
    }

    @Override
    public void onBindViewHolder(final HistoryRecyclerViewAdapter.ViewHolder holder, final int position) {
        holder.nama.setText(items.get(position).getNama());
        holder.tanggal.setText(items.get(position).getTanggal());
        holder.keterangan.setText(items.get(position).getKeterangan());
        // Each bind sets a fresh handler, replacing the one left by the row this recycled holder
        // showed before. The handler reads the item at the bound position when tapped.
        holder.vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.setOnclickListener(items.get(position).getJenis(), items.get(position).getTarget_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama, keterangan, tanggal;
        View vw;
        /**
         * Finds the three text views once per inflated row, so binding does not search the layout
         * again.
         */
        public ViewHolder(View itemview) {
            super(itemview);
            nama = (TextView) itemview.findViewById(R.id.title);
            keterangan = (TextView) itemview.findViewById(R.id.tv_keterangan);
            tanggal = (TextView) itemview.findViewById(R.id.tanggal);
            vw = itemview;
        }
    }
}
