package com.evtarix.esupport.model;

/**
 * One child of tiket/tiket_diskusi in the realtime database; status "1" marks a discussion with
 * unread chat.
 */
public class data_insert_tiket {
    String key;
    String status;

    public data_insert_tiket() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }
}
