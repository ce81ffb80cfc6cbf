package com.evtarix.esupport.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the backend. The base URL is the system property "esupport.base_url",
 * by default a server on this machine; callbacks arrive on the main looper.
 */
public class ApiClient {
    public static final String BASE_URL_SETTING = "esupport.base_url";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_SETTING, "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
