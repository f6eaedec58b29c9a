/*
 * Saves one DnaId in private shared preferences under two keys and reads it back.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import android.content.Context;
import android.content.SharedPreferences;

public class DnaStorage {

    private static final String PREFS_NAME = "psprefs";
    private static final String DNA_ID = "DNA_ID";
    private static final String LAST_UPDATE = "LAST_UPDATE";

    public static DnaId get(Context context)
    {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Missing keys default to the empty string, so for an identifier that was never saved
        // isEmpty is true and get returns null.
        DnaId dnaId = new DnaId(settings.getString(DNA_ID,""),settings.getString(LAST_UPDATE,""));

        if(!dnaId.isEmpty())
        {
            return dnaId;
        }

        return null;
    }

    public static void set(DnaId id, Context context)
    {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putString(DNA_ID, id.getId());
        editor.putString(LAST_UPDATE, id.getLastUpdate());

        // commit writes synchronously before returning, so a get right after this sees the new
        // values.
        editor.commit();
    }
}
