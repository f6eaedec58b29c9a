/*
 * Stores two values in the private SharedPreferences file named by PREFS_PERMANENT_NAME: a
 * phone-state permission flag and a DNA_ID string. Each method reopens the file from the Context
 * it is given and overwrites the shared static fields with that handle, so no setup call is needed
 * before any read or write.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorageApp {
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static final String PREFS_PERMANENT_NAME = "permanentpsprefs";

    public static final String PERMISSION_PHONE_STATE = "PERMISSION_PHONE_STATE";
    public static final String DNA_ID = "DNA_ID";

    public static void setPermissionPhoneState(Context context, boolean isGrantedPermission){
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean(PERMISSION_PHONE_STATE, isGrantedPermission);
        // apply() updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public static boolean isPermissionPhoneState(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        // Returns true when nothing has been stored yet, so a fresh install reads as granted.
        return sharedPreferences.getBoolean(PERMISSION_PHONE_STATE, true);
    }

    public static String getDnaId(Context context){
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no DNA_ID has been saved.
        return sharedPreferences.getString(DNA_ID, "");
    }

    public static void setDnaId(Context context, String dnaId){
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(DNA_ID, dnaId);
        // commit() writes synchronously on the calling thread, and the success flag it returns is
        // ignored.
        editor.commit();
    }
}
