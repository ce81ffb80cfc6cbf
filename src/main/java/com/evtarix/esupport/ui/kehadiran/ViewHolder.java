/*
 * Holds the views of one item_kehadiran row, found once when the row is inflated: four text fields
 * and the status strip that the adapter colours. Its package-private fields are set only here and
 * are read by KehadiranRecyclerViewAdapter when it binds a row.
 */
package com.evtarix.esupport.ui.kehadiran;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.R;

class ViewHolder extends RecyclerView.ViewHolder {
    TextView nama_client, tanggal, lbl_antrian_no, kehadiran;
    RelativeLayout lyt_status;

    public ViewHolder(View itemView) {
        super(itemView);
        nama_client = (TextView) itemView.findViewById(R.id.nama_client);
        tanggal = (TextView) itemView.findViewById(R.id.tanggal);
        lbl_antrian_no = (TextView) itemView.findViewById(R.id.lbl_antrian_no);
        kehadiran = (TextView) itemView.findViewById(R.id.kehadiran);
        lyt_status = (RelativeLayout) itemView.findViewById(R.id.lyt_status);
    }

}
