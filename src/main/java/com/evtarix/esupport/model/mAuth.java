/*
 * Login, signup and dashboard answer: status and msg plus a raw userdata JSON object.
 */
package com.evtarix.esupport.model;

import com.google.gson.JsonObject;

public class mAuth extends mBase<Object> {
    JsonObject userdata;

    public JsonObject getUserdata() {
        return userdata;
    }
}
