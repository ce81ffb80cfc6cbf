/*
 * Holds one attendance row as Gson fills it from JSON. The int fields no_antrian and status_id
 * read 0 when their keys are absent, which the adapter shows as queue "0" with no status colour
 * set.
 */
package com.evtarix.esupport.ui.kehadiran;

import com.google.gson.annotations.SerializedName;

public class KehadiranRecyclerViewModel {

    @SerializedName("meet_up_nomor_antrian")
    int no_antrian;

    @SerializedName("nama_lengkap")
    String nama;

    @SerializedName("kehadiran_status_id")
    int status_id;

    @SerializedName("kehadiran_status_label")
    String status_label;

    @SerializedName("tanggal")
    String tanggal;

    public String getNama() {
        return nama;
    }
    public String getTanggal() {
        return tanggal;
    }
    public int getNo_antrian() {
        return no_antrian;
    }
    public int getStatus_id() {
        return status_id;
    }
    public String getStatus_label() {
        return status_label;
    }
}
