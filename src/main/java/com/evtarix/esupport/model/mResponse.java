/*
 * General answer whose data is a single raw JSON object, read by key where needed.
 */
package com.evtarix.esupport.model;

import com.google.gson.JsonObject;

public class mResponse extends mBase<JsonObject> {
}
