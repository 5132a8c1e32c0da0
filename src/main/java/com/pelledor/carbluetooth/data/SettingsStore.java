/*
 * Reads and writes single typed values in the private "AppSettings" SharedPreferences file through
 * one static handle. Every getter and setter calls ensureInit first, so they work without init
 * having run; only init sets the initialized flag.
 */
package com.pelledor.carbluetooth.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelledor.carbluetooth.AppConfig;

public class SettingsStore {

    private static SharedPreferences prefs;
    public static boolean initialized = false;

    public static void init() {
        if(!initialized) {
            prefs = AppConfig.appContext.getSharedPreferences("AppSettings",
                    Context.MODE_PRIVATE);
            initialized=true;
        }
    }

    /**
     * Opens the preferences lazily when prefs is still null; unlike init it leaves initialized
     * unchanged.
     */
    public static void ensureInit(){
        if(prefs==null)prefs = AppConfig.appContext.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
    }

    public static void setInt(String prop, int value) {
        ensureInit();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prop, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public static void setLong(String prop, long value) {
        ensureInit();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prop, value);
        editor.apply();
    }

    public static void setBoolean(String prop, boolean value) {
        ensureInit();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prop, value);
        editor.apply();
    }

    public static int getInt(String prop, int defaultInt) {
        ensureInit();
        return prefs.getInt(prop, defaultInt);
    }

    public static long getLong(String prop, long defaultLong) {
        ensureInit();
        return prefs.getLong(prop, defaultLong);
    }

    public static String getString(String prop, String defaultString) {
        ensureInit();
        return prefs.getString(prop, defaultString);
    }

    public static boolean getBoolean(String prop, boolean defaultBool) {
        ensureInit();
        return prefs.getBoolean(prop, defaultBool);
    }
}
