/*
 * Holds one history entry as Gson fills it from JSON, mapping the server's history_* and
 * created_time keys onto fields read through getters. A key missing from the JSON leaves its field
 * null.
 */
package com.evtarix.esupport.ui.history;

import com.google.gson.annotations.SerializedName;

public class HistoryRecyclerViewModel {
    @SerializedName("history_jenis")
    String jenis;

    @SerializedName("history_target_id")
    String target_id;

    @SerializedName("history_nama")
    String nama;

    @SerializedName("history_keterangan")
    String keterangan;

    @SerializedName("created_time")
    String tanggal;

    public String getTarget_id() {
        return target_id;
    }
    public String getJenis() {
        return jenis;
    }
    public String getNama() {
        return nama;
    }
    public String getKeterangan() {
        return keterangan;
    }
    public String getTanggal() {
        return tanggal;
    }
}
