package dws.spotparty.assistentes;

import android.util.Log;

/**
 * Debug log of a value the screens load.
 */
public class DWS {

    public static void getDados(String dados) {
        Log.d("DWS", String.valueOf(dados));
    }
}
