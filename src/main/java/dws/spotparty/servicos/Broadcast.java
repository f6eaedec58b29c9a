package dws.spotparty.servicos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "YouWillNeverKillMe" and starts SpotParty again. setAlarm repeats that broadcast.
 */
public class Broadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SpotParty.class));
    }

    public void setAlarm(Context context) {
        Intent intent = new Intent(context, Broadcast.class).setAction("YouWillNeverKillMe");
        PendingIntent pendente = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarme = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarme.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 60000, pendente);
    }
}
