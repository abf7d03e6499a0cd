/*
 * Runs briefly as a foreground service: onStartCommand posts a foreground notification and calls
 * NotifyUtil.notifySyzygy with false. When that call returns true on Android N or later, the
 * notification is detached; the service then stops itself. From Android O a low-importance channel
 * is created first, and tapping the notification opens MainActivity; on older releases a compat
 * notification sends a broadcast to DateBroadcastReceiver instead. Binding returns a LocalBinder
 * that offers no methods.
 */
package blue.eyes.secondclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.notify.NotifyUtil;

import androidx.core.app.NotificationCompat;

public class NotifyService extends Service {
    public final IBinder binder = new LocalBinder();
    public NotifyService() {
    }

    /**
     * Has no members, so a client bound through onBind gets nothing more than the binder itself.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return  binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        Log.i("LocalService", "===========> StartForeground <=========");
        String tickerText = getString(R.string.app_name) + " Running ...";

        Notification notification = null;

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create Notification Channel.
            String channelId = "eyes.blue.SecondHand";
            CharSequence channelName = NotifyUtil.appName;
            // IMPORTANCE_LOW lets the notification appear without making a sound.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            mNotificationManager.createNotificationChannel(channel);

            Intent mainIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this.getApplicationContext(), 0, mainIntent, 0);

            // Create Notification.

            Notification.Builder notificationBuilder = new Notification.Builder(this, channelId);
            notificationBuilder.setContentTitle(tickerText)
                    .setSmallIcon(R.drawable.ic_spinner)
                    .setChannelId(channelId)
                    .setContentIntent(pendingIntent);
            notification = notificationBuilder.build();
            Log.d(NotifyService.class.getName(), "=========> Execute startForeground <==========");
            // startForeground with id 1 links this notification to the service while it runs in
            // the foreground.
            startForeground(1, notification);
        } else {
            Intent intent2 = new Intent(this, DateBroadcastReceiver.class);

            PendingIntent contentIntent = PendingIntent.getBroadcast(this,
                    0, intent2, 0);

            // Set various properties for the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "eyes.blue.SecondHand");
            builder.setSmallIcon(R.drawable.ic_spinner);
            builder.setContentTitle(tickerText);
            builder.setOngoing(true);
            builder.setContentIntent(contentIntent);

            // DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS on the notification.
            builder.setDefaults(Notification.DEFAULT_LIGHTS);

            //HACK: Hide this notification
            boolean isHide = true;
            builder.setOngoing(isHide);
            startForeground(0, builder.build());
        }

        // STOP_FOREGROUND_DETACH leaves the notification posted after the service leaves the
        // foreground; this happens only when notifySyzygy returns true, and the constant needs
        // Android N.
        if (NotifyUtil.notifySyzygy(this, false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_DETACH);
        }

        stopSelf();
        // START_NOT_STICKY tells the system not to recreate the service after it is killed, and
        // stopSelf has already ended this run.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NotifyService", "==========> onCreate() <==========");
    }
}
