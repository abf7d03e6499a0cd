/*
 * Turns the reminder alarm's broadcast into a start of NotifyService, picking the start call by
 * Android version.
 */
package blue.eyes.secondclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm that NotifyUtil.scheduleAlarm sets and starts NotifyService, which posts the
 * reminder and sets the next alarm.
 */
public class DateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NotifyService.class);
        // From Android 8 a plain startService from the background can be refused, so a foreground
        // start is used; the started service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
