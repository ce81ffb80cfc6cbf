package com.evtarix.esupport.activity;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a ticket discussion as the server sends it; me is true for the asking user's
 * own messages.
 */
public class TiketChatModel {
    @SerializedName("tiket_diskusi_pesan")
    String text_pesan;
    @SerializedName("nama")
    String text_nama;
    @SerializedName("created_time")
    String text_tanggal;
    @SerializedName("tiket_diskusi_lampiran_nama")
    String text_lampiran_nama;
    @SerializedName("tiket_diskusi_lampiran_url")
    String text_lampiran_url;
    @SerializedName("is_me")
    boolean me;

    public String getText_lampiran_url() {
        return text_lampiran_url;
    }
}
