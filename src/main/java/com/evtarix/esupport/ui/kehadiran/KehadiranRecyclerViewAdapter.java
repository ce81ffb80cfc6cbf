/*
 * Binds attendance rows of item_kehadiran, showing a client name, date, status label and queue
 * number, and colours a status strip by status id. The list is kept, not copied, so the fragment's
 * clear-and-refill followed by notifyDataSetChanged is what updates the rows.
 */
package com.evtarix.esupport.ui.kehadiran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.R;

import java.util.List;

public class KehadiranRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

    private List<KehadiranRecyclerViewModel> items;
    /**
     * Used here only to resolve the status colours from resources.
     */
    Context context;

    public KehadiranRecyclerViewAdapter(List<KehadiranRecyclerViewModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kehadiran, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.nama_client.setText(items.get(position).getNama());
        holder.tanggal.setText(items.get(position).getTanggal());
        holder.kehadiran.setText(items.get(position).getStatus_label());
        // An int passed straight to setText would be read as a string resource id, so the queue
        // number is turned into text first: 7 shows "7".
        holder.lbl_antrian_no.setText(Integer.toString(items.get(position).getNo_antrian()));

        // status bar color by attendance status id
        switch (items.get(position).getStatus_id()){
            // Ids 1 to 6 each get a colour. Any other id sets none, so a recycled holder keeps the
            // colour of the row it showed before.
            case 1:
                holder.lyt_status.setBackgroundColor(context.getResources().getColor(R.color.yellow_700));
                break;

            case 2:
                holder.lyt_status.setBackgroundColor(context.getResources().getColor(R.color.grey_90));
                break;

            case 3:
                holder.lyt_status.setBackgroundColor(context.getResources().getColor(R.color.amber_700));
                break;

            case 4:
                holder.lyt_status.setBackgroundColor(context.getResources().getColor(R.color.blue_700));
                break;

            case 5:
                holder.lyt_status.setBackgroundColor(context.getResources().getColor(R.color.green_700));
                break;

            case 6:
                holder.lyt_status.setBackgroundColor(context.getResources().getColor(R.color.red_700));
                break;
            }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
