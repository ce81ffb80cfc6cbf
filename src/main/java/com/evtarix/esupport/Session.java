/*
 * Keeps login state in the default SharedPreferences: user id, login flag, user type and an expiry
 * time string. Setters share one editor, return this for chaining and write nothing until save(),
 * which also moves the expiry to one hour from now. getCheckSession combines the login flag and
 * the expiry into a single "must log in" answer.
 */
package com.evtarix.esupport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Session {

    private SharedPreferences mSession;
    private SharedPreferences.Editor editor;
    private Date expire_date;

    public Session(Activity activity){
        this.mSession = PreferenceManager.getDefaultSharedPreferences(activity);
        this.editor = this.mSession.edit();
    }

    public String getUser_id(){
        return this.mSession.getString("user_id", "0");
    }

    public Session setUser_id(String user_id){
        this.editor.putString("user_id", user_id);
        return this;
    }

    public Boolean getIs_login(){
        return mSession.getBoolean("is_login", false);
    }

    /**
     * True means login is needed. For example, is_login true with an expiry in the past still
     * returns true.
     */
    public Boolean getCheckSession(){
        if (getIs_login() == false || getIsSessionExpired() == true){
            return true;
        } else {
            return false;
        }
    }

    public Session setIs_login(Boolean is_login){
        this.editor.putBoolean("is_login", is_login);
        return this;
    }

    public Session setUserJenisId(int jenis){
        this.editor.putInt("user_jenis_id", jenis);
        return this;
    }

    public int getUserJenisId(){
        return mSession.getInt("user_jenis_id", 0);
    }

    public String getExpired(){
        return this.mSession.getString("expired", "1970-01-01");
    }

    /**
     * isExpired starts true, so any expiry string that does not parse counts as expired; the
     * "1970-01-01" default does not match the colon pattern and fails to parse.
     */
    public Boolean getIsSessionExpired(){
        Boolean isExpired = true;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
            Date strDate = dateFormat.parse(getExpired());
            // Expired unless now is strictly before the stored time, so the exact minute of expiry
            // already counts as expired.
            isExpired = !new Date().before(strDate);
        } catch(ParseException e) {
            e.printStackTrace();
            Log.d("TAG", "getIsSessionExpired: "+e);
        }

        return isExpired;
    }

    /**
     * Formatting and then parsing cuts the time to whole minutes, so a call at 09:41:30 stores
     * 10:41.
     */
    public void setExpired(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        String currentDate = sdf.format(new Date());

        Date d = null;
        try {
            d = sdf.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // session stays valid for one hour from now
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.HOUR, 1);

        this.editor.putString("expired", new SimpleDateFormat("yyyy:MM:dd:HH:mm").format(calendar.getTime()));
    }

    /**
     * The expiry is put into the editor first, so it is applied in the same batch as the other
     * pending values.
     */
    public Session save(){
        setExpired();
        this.editor.apply();
        return this;
    }
}
