/*
 * Holds one FAQ entry: tanya and jawab are filled by Gson from the faq_teks_pertanyaan and
 * faq_teks_jawaban fields, and expanded is the open or closed state that FaqAdapterListExpand
 * reads and writes per item.
 */
package com.evtarix.esupport.ui.faq;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class FaqModel {
    public int image;
    public Drawable imageDrw;
    public boolean expanded = false;
    public boolean parent = false;
    public boolean swiped = false;
    @SerializedName("faq_teks_pertanyaan")
    public String tanya;
    @SerializedName("faq_teks_jawaban")
    public String jawab;

    public FaqModel(){
        super();
    }

    public FaqModel(String tanya, String jawab) {
        this.tanya = tanya;
        this.jawab = jawab;
    }
}
