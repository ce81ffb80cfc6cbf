/*
 * Ticket chat answer whose messages arrive in items, not in data, as TiketChatModel rows.
 */
package com.evtarix.esupport.model;

import com.evtarix.esupport.activity.TiketChatModel;

import java.util.List;

public class mChat extends mBase<Object> {
    List<TiketChatModel> items;

    public List<TiketChatModel> getItems() {
        return items;
    }
}
