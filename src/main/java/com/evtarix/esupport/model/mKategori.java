/*
 * Category list answer used by the FAQ and meet-up filters. Each Data maps kategori_id and
 * kategori_nama to id and nama, and MeetUpForm sends the chosen id back as kategori_id.
 */
package com.evtarix.esupport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class mKategori extends mBase<List<mKategori.Data>> {

    public static class Data {
        @SerializedName("kategori_id")
        String id;
        @SerializedName("kategori_nama")
        String nama;

        public Data(String id, String nama) {
            this.id = id;
            this.nama = nama;
        }

        public String getId() {
            return id;
        }

        public String getNama() {
            return nama;
        }
    }
}
