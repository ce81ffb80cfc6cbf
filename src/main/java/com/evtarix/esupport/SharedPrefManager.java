/*
 * Saves and reads values in the private preferences file "spSupportApp". Each save method commits
 * at once, blocking until the write finishes. MainActivity sends the token read from "spToken"
 * with the dashboard request.
 */
package com.evtarix.esupport;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    SharedPreferences sp;
    SharedPreferences.Editor spEditor;

    public static final String SP_ENOTULEN_APP = "spSupportApp";
    public static final String SP_USER_TOKEN = "spToken";

    public SharedPrefManager(Context context) {
        sp = context.getSharedPreferences(SP_ENOTULEN_APP, Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    public void saveSPString(String keySP, String value){
        spEditor.putString(keySP, value);
        spEditor.commit();
    }

    public void saveSPInt(String keySP, int value){
        spEditor.putInt(keySP, value);
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP, boolean value){
        spEditor.putBoolean(keySP, value);
        spEditor.commit();
    }

    /**
     * Falls back to a blank default when no token has been saved.
     */
    public String getSpUserToken(){
        return sp.getString(SP_USER_TOKEN, "");
    }

}
