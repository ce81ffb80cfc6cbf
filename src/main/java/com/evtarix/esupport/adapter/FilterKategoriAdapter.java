/*
 * Shows mKategori.Data names as tappable labels, with the selection background on the label at
 * selectedPosition. A tap records the new position, rebinds the old and new rows so the mark
 * moves, and then reports the position to the listener if one is set. A starting position of -1
 * matches no row, so nothing is marked.
 */
package com.evtarix.esupport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.R;
import com.evtarix.esupport.model.mKategori;

import java.util.List;

/**
 * Categories of a filter dialog as a grid; the chosen one is marked, and a tap moves the mark
 * and tells the listener its position.
 */
public class FilterKategoriAdapter extends RecyclerView.Adapter<FilterKategoriAdapter.ViewHolder> {

    public interface Listener {
        void setOnclickListener(int pos);
    }

    private final List<mKategori.Data> items;
    private final Context context;
    /**
     * Index into items of the marked category. It is compared to each bound position, so a value
     * outside 0..size-1 marks nothing.
     */
    private int selectedPosition;
    private Listener listener;

    public FilterKategoriAdapter(List<mKategori.Data> items, Context context, int selectedPosition) {
        this.items = items;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Registers the tap listener; the adapter still works without one, because the call is
     * null-checked.
     */
    public void Listener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kategori, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nama.setText(items.get(position).getNama());
        holder.nama.setBackgroundResource(position == selectedPosition ? R.drawable.btn_rounded_green_selection : R.drawable.btn_rounded_green);
        holder.nama.setOnClickListener(v -> {
            int previous = selectedPosition;
            // Reading the position at tap time keeps it correct if rows moved since bind.
            selectedPosition = holder.getAdapterPosition();
            // Both rows are rebound: the previous one loses the selected background and the new
            // one gains it.
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
            if (listener != null) listener.setOnclickListener(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nama;

        ViewHolder(View v) {
            super(v);
            nama = v.findViewById(R.id.title);
        }
    }
}
