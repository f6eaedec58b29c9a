package dws.spotparty.assistentes;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Strings and JSON arrays kept in a named SharedPreferences file.
 */
public class PreferenciasJSON {

    /** Never null: a notification setting ("config...") is on ("1") until set, any other key is "". */
    public static String getPref(Context context, String arquivo, String chave) {
        return context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).getString(chave, chave.startsWith("config") ? "1" : "");
    }

    public static void setPref(Context context, String arquivo, String chave, String valor) {
        context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).edit().putString(chave, valor).apply();
    }

    /** An empty array when nothing was saved. */
    public static JSONArray carregarJSONArray(Context context, String arquivo, String chave) throws JSONException {
        return new JSONArray(context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).getString(chave, "[]"));
    }

    public static void salvarJSONArray(Context context, String arquivo, String chave, JSONArray valor) {
        setPref(context, arquivo, chave, valor.toString());
    }
}
