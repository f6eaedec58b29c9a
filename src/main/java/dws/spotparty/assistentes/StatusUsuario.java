package dws.spotparty.assistentes;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Colours a user's online marker: "0" in the app (green), "1" or "2" in the background (yellow),
 * anything else offline (grey).
 */
public class StatusUsuario {

    public static void getCor(Context context, String online, TextView view) {
        switch (online) {
            case "0":
                view.setTextColor(Color.parseColor("#4CAF50"));
                break;
            case "1":
            case "2":
                view.setTextColor(Color.parseColor("#FFC107"));
                break;
            default:
                view.setTextColor(Color.GRAY);
                break;
        }
    }
}
