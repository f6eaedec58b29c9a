package dws.spotparty.assistentes;

import android.content.Context;

/**
 * Whether a tutorial ("tutorial_spot_party"...) has been seen, kept in loginPrefs.
 */
public class Tutoriais {

    public static boolean verificaTutorial(Context context, String chave) {
        return context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getBoolean(chave, false);
    }

    public static void setTutorial(Context context, String chave) {
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putBoolean(chave, true).apply();
    }
}
