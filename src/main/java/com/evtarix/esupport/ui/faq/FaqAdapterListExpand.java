/*
 * Binds a list of FaqModel entries to rows that each show the tanya and jawab texts, with jawab
 * inside a section that the row's button expands and collapses. The list is the caller's own
 * reference, so the caller can clear and refill it and call notifyDataSetChanged to refresh the
 * rows. Each item's expanded flag is the only place its open or closed state is kept: the button's
 * handler flips and stores it, and every bind reads it back to set the visibility and the arrow,
 * so a recycled row view shows the state of the item it now holds.
 */
package com.evtarix.esupport.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.R;
import com.material.components.utils.Tools;
import com.material.components.utils.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapterListExpand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FaqModel> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, FaqModel obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public FaqAdapterListExpand(Context context, List<FaqModel> items) {
        this.items = items;
        ctx = context;
    }

    // Holds the views of a single FAQ item
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_expand;
        public View lyt_parent;
        public ImageButton bt_expand;
        public ImageView image;
        public TextView tanya, jawab;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            tanya = v.findViewById(R.id.tanya);
            jawab = v.findViewById(R.id.jawab);
            bt_expand = v.findViewById(R.id.bt_expand);
            lyt_expand = v.findViewById(R.id.lyt_expand);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand, parent, false);
        return new OriginalViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            final FaqModel p = items.get(position);
            view.tanya.setText(p.tanya);
            view.jawab.setText(p.jawab);

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            view.bt_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of the stored flag, not of the view's current
                    // visibility; e.g. expanded false gives show true, so lyt_expand is expanded
                    // and true is stored below.
                    boolean show = toggleLayoutExpand(!p.expanded, v, view.lyt_expand);
                    // position is the one captured when this row was bound; the flag written here
                    // is what the next bind of that item reads.
                    items.get(position).expanded = show;
                }
            });

            // restore the expanded state of a recycled view
            if (p.expanded) {
                view.lyt_expand.setVisibility(View.VISIBLE);
            } else {
                view.lyt_expand.setVisibility(View.GONE);
            }
            // The arrow is set from the same stored flag on every bind, so it agrees with the
            // visibility chosen above.
            Tools.toggleArrow(p.expanded, view.bt_expand, false);
        }
    }

    /**
     * Turns the arrow on the clicked button and animates lyt_expand open or shut through
     * ViewAnimation, then returns show unchanged so the click handler can store it.
     */
    private boolean toggleLayoutExpand(boolean show, View view, View lyt_expand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
