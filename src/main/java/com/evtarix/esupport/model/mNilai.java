/*
 * Rating answer whose data is a list of raw JSON objects, read key by key.
 */
package com.evtarix.esupport.model;

import com.google.gson.JsonObject;

import java.util.List;

public class mNilai extends mBase<List<JsonObject>> {
}
