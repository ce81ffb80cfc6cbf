/*
 * Binds each TiketChatModel to an item_chat row: name, message, date and attachment name. The
 * attachment label is hidden when there is no attachment name. The row's gravity and bubble colour
 * follow the model's me flag, set apart for the user's own messages. Taps on the row and on the
 * attachment pass the tapped row's current adapter position to the OnClickListener. That listener
 * must be set before the first tap, because the lambdas call it without a null check.
 */
package com.evtarix.esupport.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.R;

import java.util.List;

/**
 * Rows of a ticket discussion: the user's own messages on the right in blue, the others' on the
 * left in grey; an attachment name opens its url through the listener.
 */
public class TiketChatAdapter extends RecyclerView.Adapter<TiketChatAdapter.ViewHolder> {

    /**
     * Both callbacks receive the position in the item list, so the host can look up the tapped
     * model, for example its attachment url.
     */
    public interface OnClickListener {
        void setOnViewClickListener(int p);

        void setOnLampiranClickListener(int p);
    }

    private final List<TiketChatModel> items;
    private final Context context;
    private OnClickListener onClickListener;

    public TiketChatAdapter(List<TiketChatModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TiketChatModel item = items.get(position);
        holder.nama.setText(item.text_nama);
        holder.pesan.setText(item.text_pesan);
        holder.tanggal.setText(item.text_tanggal);
        holder.lampiran.setText(item.text_lampiran_nama);
        // TextUtils.isEmpty treats null and "" alike, so a message without an attachment hides the
        // label entirely.
        holder.lampiran.setVisibility(TextUtils.isEmpty(item.text_lampiran_nama) ? View.GONE : View.VISIBLE);

        ((LinearLayout) holder.itemView).setGravity(item.me ? Gravity.END : Gravity.START);
        // The bubble colour is chosen per bind because views are recycled; a reused row must lose
        // the colour of its previous message.
        holder.chat.setBackgroundColor(context.getResources().getColor(item.me ? R.color.blue_700 : R.color.grey_700));

        // The position is read at tap time rather than captured at bind, so it still matches the
        // list after rows shift.
        holder.itemView.setOnClickListener(v -> onClickListener.setOnViewClickListener(holder.getAdapterPosition()));
        holder.lampiran.setOnClickListener(v -> onClickListener.setOnLampiranClickListener(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row. chat is the bubble whose background
     * colour marks the sender.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View chat;
        final TextView nama, pesan, lampiran, tanggal;

        ViewHolder(View v) {
            super(v);
            chat = v.findViewById(R.id.lyt_chat);
            nama = v.findViewById(R.id.lbl_nama);
            pesan = v.findViewById(R.id.lbl_pesan);
            lampiran = v.findViewById(R.id.lbl_lampiran);
            tanggal = v.findViewById(R.id.tanggal);
        }
    }
}
