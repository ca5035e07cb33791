/*
 * Reads and writes int and string values in the app's private "SmartScopeProPref" preferences
 * file. A single editor is made in the constructor and reused by every save.
 */
package com.cyvelio.smartscopeprofessional.model.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private final SharedPreferences appSharedPrefs;
    /**
     * Every save calls commit, which writes to disk before returning.
     */
    private final SharedPreferences.Editor prefsEditor;

    public SharedPrefs(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(Const.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Treats the serial number itself as the key, returning 0 if nothing has been saved for it.
     */
    public int getSerialNumberCheck(String serialNumber){
        return appSharedPrefs.getInt(serialNumber, 0);
    }

    public void saveSerialNumberCheck(String serialNumber, int value) {
        prefsEditor.putInt(serialNumber, value);
        prefsEditor.commit();
    }

    public int getIntPrefsValue(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    public int getIntPrefsValue(String key, int defaultValue) {
        return appSharedPrefs.getInt(key, defaultValue);
    }

    public void saveIntPrefsValue(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public String getStringPrefsValue(String key) {
        // With no default given, a missing key reads as the string "0", not null.
        return appSharedPrefs.getString(key, "0");
    }

    public String getStringPrefsValue(String key, String defaultValue) {
        return appSharedPrefs.getString(key, defaultValue);
    }

    public void saveStringPrefsValue(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }
}
