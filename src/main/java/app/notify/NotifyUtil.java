/*
 * Decides which days get a lunar-calendar reminder, posts that reminder as a notification, and
 * arms an AlarmManager alarm aimed at DateBroadcastReceiver for the next one. nextSyzygyTime walks
 * forward day by day with LunarDate to find the next lunar 1st, 14th or 15th, or the eve of a 1st.
 * notifySyzygy combines it with nextDayTime and nextHourlyTime to decide whether to notify now,
 * then re-arms the alarm through scheduleAlarm. Each time helper reads one shared value, the last
 * notify time in the runtime SharedPreferences. notifySyzygy writes that value after posting, and
 * storing today's midnight there is what makes the searches skip today.
 */
package app.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import blue.eyes.secondclock.DateBroadcastReceiver;
import blue.eyes.secondclock.MainActivity;
import blue.eyes.secondclock.R;

import shared.support.core.AppLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotifyUtil {

    /**
     * Log tag shared by the AppLog and Log calls in this class.
     */
    private static final String TAG_UTIL = "SecondHand.Util";

    /** Full date and time, see {@link #formatTime(long, int)}. */
    private static final int FORMAT_FULL = 0;
    /** Medium date only, see {@link #formatTime(long, int)}. */
    private static final int FORMAT_DATE_ONLY = 1;

    /**
     * Used as the user-visible channel name on Android 8.0 and later. It is public and mutable, so
     * a change made before notifySyzygy runs alters the name given when the channel is created.
     */
    public static CharSequence appName = "SecondHand";

    /**
     * Arms one wake-up alarm for the midnight returned by nextSyzygyTime. The PendingIntent is
     * built from request code 1 and the same receiver intent each time, so AlarmManager treats it
     * as the same alarm and a new call replaces the pending one. A trigger time already past, such
     * as today's midnight, fires at once.
     */
    public static void scheduleAlarm(Context context) {
        // Construct an intent that will execute the DateBroadcastReceiver
        Intent intent = new Intent(context, DateBroadcastReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                0);

        // The result depends on the stored last notify time: if today was already notified, the
        // search starts from tomorrow.
        long triggerTime = nextSyzygyTime(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wake the device at the next notification time, as exactly as the platform allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // From Android 6.0 this variant still fires while the device is in Doze idle mode.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat, set() became inexact, so setExact is needed to fire on time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            // Before KitKat, set() already fires at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
        AppLog.log(Log.DEBUG, TAG_UTIL, "Set notify at: "+formatTime(triggerTime,FORMAT_FULL));
    }

    /**
     * Get the start of the current hour if it is later than the last notify time,
     * otherwise the start of the next hour.
     * @param context
     * @return
     */
    public static long nextHourlyTime(Context context) {
        GregorianCalendar today = new GregorianCalendar();
        // Rebuilding the calendar from year, month, date and hour drops minutes, seconds and
        // milliseconds, which gives the local start of the current hour.
        GregorianCalendar thisTime = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE), today.get(GregorianCalendar.HOUR_OF_DAY), 0,0);

        Log.d(TAG_UTIL, "Initial thisTime as "+formatTime(thisTime.getTimeInMillis(),FORMAT_FULL));

        SharedPreferences runtime = context.getSharedPreferences(
                context.getString(R.string.runtimeProp), Context.MODE_PRIVATE);
        // -1 is returned when nothing is stored, so any real hour start is later and the current
        // hour is chosen.
        long previous = runtime.getLong(context.getString(R.string.lastNotifyTimeKey), -1);

        // Example: at 10:40 with the last notify at 09:00 the result is 10:00; with the last
        // notify at 10:00 the else branch gives 11:00.
        if (thisTime.getTimeInMillis() > previous) {
            Log.d(TAG_UTIL, " * Set Notify every HOUR at "+formatTime(thisTime.getTimeInMillis(),FORMAT_FULL)+
                    ", last notify at: "+formatTime(previous,FORMAT_FULL));
            return thisTime.getTimeInMillis();

        } else {
            // Adding to HOUR moves the instant one hour ahead, rolling into the next day after
            // 23:00.
            thisTime.add(Calendar.HOUR,1);
            Log.d(TAG_UTIL, "Set Notify every HOUR at "+formatTime(thisTime.getTimeInMillis(),FORMAT_FULL));
            return thisTime.getTimeInMillis();
        }
    }

    /**
     * Format time with three styles: {@link #FORMAT_FULL} gives date and time,
     * {@link #FORMAT_DATE_ONLY} a medium date, any other value a short date.
     *
     * @param time
     * @param format
     * @return
     */
    public static String formatTime(long time, int format) {
        // All three styles use the default locale and time zone. The full pattern gives weekday,
        // dotted date, 12-hour clock with AM/PM marker and zone name, and a new formatter is built
        // on each call.
        if (format == FORMAT_FULL) {
            return new SimpleDateFormat("E yyyy.MM.dd 'at' hh:mm:ss a zzz").format(time);
        } else if (format == FORMAT_DATE_ONLY) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(time);
        } else {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(time);
        }
    }

    /**
     * Get 00:00 a.m. of today, or 00:00 a.m. of tomorrow if the last notification was today.
     * @param context
     * @return
     */
    public static long nextDayTime(Context context) {
        GregorianCalendar today = new GregorianCalendar();
        // The three-field constructor gives local midnight of today.
        GregorianCalendar thisTime = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE));
        // Despite its name, now holds tomorrow's midnight. Because the calendar is lenient, date +
        // 1 on a month's last day rolls into the next month or year.
        GregorianCalendar now = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE) + 1);

        SharedPreferences runtime = context.getSharedPreferences(
                context.getString(R.string.runtimeProp), Context.MODE_PRIVATE);
        long previous = runtime.getLong(context.getString(R.string.lastNotifyTimeKey), -1);

        // Only an exact match with today's midnight counts as already notified. Any other stored
        // value, including -1, yields today's midnight.
        if (previous == thisTime.getTimeInMillis()) {
            return now.getTimeInMillis();
        } else {
            return thisTime.getTimeInMillis();
        }
    }

    /**
     * Get 00:00 a.m. of the next notification day: a lunar 1st, 14th or 15th,
     * or the day before a lunar 1st.<p/>
     * If the last notification was today, the search starts from tomorrow.
     *
     * @param context
     * @return
     */
    public static long nextSyzygyTime(Context context) {
        GregorianCalendar today = new GregorianCalendar();
        GregorianCalendar thisTime = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE));

        // Calendar.MONTH is zero-based, so + 1 passes a month of 1 to 12 to fromSolar, as every
        // call in this class does.
        LunarDate lunar = LunarDate.fromSolar(today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1, today.get(Calendar.DATE));

        SharedPreferences runtime = context.getSharedPreferences(
                context.getString(R.string.runtimeProp), Context.MODE_PRIVATE);
        long previous = runtime.getLong(context.getString(R.string.lastNotifyTimeKey), -1);
        AppLog.log(Log.DEBUG, TAG_UTIL, "Last Notify at: "+formatTime(previous,FORMAT_FULL)+
                ", Today: "+formatTime(thisTime.getTimeInMillis(),FORMAT_FULL));

        // notifySyzygy stores today's midnight after posting, so equality means today is done and
        // the search begins tomorrow.
        if (previous == thisTime.getTimeInMillis()) {
            GregorianCalendar lastNotifyTime = new GregorianCalendar();
            lastNotifyTime.setTimeInMillis(previous);
            Log.d(TAG_UTIL, " ------======> Last notify at: "+lastNotifyTime.get(Calendar.YEAR)+
                    "/"+(lastNotifyTime.get(Calendar.MONTH)+1)+"/"+lastNotifyTime.get(Calendar.DATE)+" <======------");
            //tomorrow
            thisTime.add(Calendar.DATE, 1);

            lunar = LunarDate.fromSolar(thisTime.get(Calendar.YEAR), thisTime.get(Calendar.MONTH)+1, thisTime.get(Calendar.DATE));
        }

        // daysOfMonth() + 1 serves as the lunar day number. The first pass tests the start day
        // itself; each later pass advances one day, and the loop ends as soon as the new day is a
        // lunar 1st, before that day is tested. Example: a start on lunar 2nd returns the 14th,
        // while a start on lunar 16th walks to the next 1st, leaves the loop and steps back to the
        // month's last day.
        do {
            int days = lunar.daysOfMonth()+1;
            if (days == 1 || days == 14 || days == 15) {
                return thisTime.getTimeInMillis();
            }
            thisTime.add(Calendar.DATE, 1);
            lunar = LunarDate.fromSolar(thisTime.get(Calendar.YEAR), thisTime.get(Calendar.MONTH)+1, thisTime.get(Calendar.DATE));
        } while (lunar.daysOfMonth() + 1 != 1);

        // the day before a lunar 1st, which gets the notice for tomorrow
        thisTime.add(Calendar.DATE, -1);
        return thisTime.getTimeInMillis();
    }

    /**
     * Notify user if today or tomorrow is a Syzygy day, then schedule the next alarm.
     * @param context
     * @param requested    if true, will show a Toast.
     * @return  return true if it notified.
     */
    public static boolean notifySyzygy(Context context, boolean requested) {
        boolean need2Notify = false;

        // syzygyTime is taken before the stored last notify time changes, so the toast at the end
        // reports the day found on entry.
        GregorianCalendar start = new GregorianCalendar();
        GregorianCalendar startDate = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DATE));
        long syzygyTime = nextSyzygyTime(context);
        AppLog.log(Log.WARN, TAG_UTIL, "=========> TimeInMillis: Today("+startDate.getTimeInMillis()+","+
                formatTime(startDate.getTimeInMillis(),FORMAT_FULL)+"), NextNotifyTime("+syzygyTime+","+
                formatTime(syzygyTime,FORMAT_FULL)+") <==========");

        GregorianCalendar today   = new GregorianCalendar();
        GregorianCalendar thisDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE));
        long checkTime = nextSyzygyTime(context);
        // Matches when today is itself a notification day that has not been notified yet.
        if (thisDate.getTimeInMillis() == checkTime) {
            need2Notify = true;
        } else {
            thisDate = new GregorianCalendar(thisDate.get(Calendar.YEAR), thisDate.get(Calendar.MONTH),
                    thisDate.get(Calendar.DATE));
            // nextDayTime returns today's midnight whenever the stored time is not today's
            // midnight, so this also sets need2Notify on any day not yet notified. The lunar
            // checks inside the labelled block then decide whether anything is posted.
            long dayTime = nextDayTime(context);
            if (thisDate.getTimeInMillis() == dayTime) {
                need2Notify = true;
            } else {
                // thisDate is at midnight here, so its hour of day is 0
                thisDate = new GregorianCalendar(thisDate.get(Calendar.YEAR), thisDate.get(Calendar.MONTH),
                        thisDate.get(Calendar.DATE), thisDate.get(GregorianCalendar.HOUR_OF_DAY), 0);
                // This can match only when nextHourlyTime yields today's midnight.
                long hourTime = nextHourlyTime(context);
                if (thisDate.getTimeInMillis() == hourTime
                        || thisDate.getTimeInMillis() == hourTime) {
                    need2Notify = true;
                }
            }
        }

        // The label lets break notifying leave the whole block, which skips the notification and
        // the stored time but still reaches scheduleAlarm.
        notifying:
        if (need2Notify) {
            AppLog.log(Log.WARN, TAG_UTIL, "=========> Notify Syzygy <==========");
            Log.d(TAG_UTIL, "====> Notify Syzygy <====");
            today = new GregorianCalendar();
            thisDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DATE));
            LunarDate ldDate = LunarDate.fromSolar(thisDate.get(Calendar.YEAR), thisDate.get(Calendar.MONTH) + 1, thisDate.get(Calendar.DATE));
            // days is today's lunar day number: 1 and 15 announce today, and any other value is
            // checked as a reminder about tomorrow.
            int days = ldDate.daysOfMonth() + 1;

            String msg;
            // Both the tomorrow message, held in toastMsg, and the today message are formatted
            // with a date first and a day description second.
            String toastMsg = context.getString(R.string.notify_tomorrowSyzygyMsg);
            String todayMsg = context.getString(R.string.notify_todaySyzygyMsg);
            String msgTitle = context.getString(R.string.notify_notifyTitle);

            if (days == 1) {
                msg = String.format(todayMsg, formatTime(thisDate.getTimeInMillis(), FORMAT_DATE_ONLY),
                        context.getString(R.string.notify_firstDayMsg));

            } else if (days == 15) {
                msg = String.format(todayMsg, formatTime(thisDate.getTimeInMillis(), FORMAT_DATE_ONLY),
                        context.getString(R.string.notify_fifteenDayMsg));

            } else {
                //tomorrow
                thisDate.add(Calendar.DATE, 1);
                // On the 14th the message announces tomorrow's 15th, using the date already moved
                // one day ahead.
                if (days == 14) {
                    msg = String.format(toastMsg, formatTime(thisDate.getTimeInMillis(), FORMAT_DATE_ONLY),
                            context.getString(R.string.notify_fifteenDayMsg));

                } else {
                    // On other days only a lunar 1st tomorrow is announced. Any other value means
                    // today is not a reminder day, so the date is restored, need2Notify is cleared
                    // and the block is left.
                    LunarDate tomorrow = LunarDate.fromSolar(thisDate.get(Calendar.YEAR), thisDate.get(Calendar.MONTH) + 1, thisDate.get(Calendar.DATE));
                    int next = tomorrow.daysOfMonth() + 1;
                    switch (next) {
                        case 1:
                            msg = String.format(toastMsg, formatTime(thisDate.getTimeInMillis(), FORMAT_DATE_ONLY),
                                    context.getString(R.string.notify_firstDayMsg));
                            break;
                        default:
                            AppLog.log(Log.WARN, TAG_UTIL, "=========> Notify at wrong day: "+next+" <==========");
                            thisDate.add(Calendar.DATE, -1);
                            need2Notify = false;
                            break notifying;
                    }
                    // Puts thisDate back to today after the message used tomorrow's date.
                    thisDate.add(Calendar.DATE, -1);
                }
            }

            // Tapping the notification opens MainActivity through the back stack built by
            // TaskStackBuilder below.
            Intent resultIntent = new Intent(context, MainActivity.class);

            PendingIntent.getActivity(context, 0, resultIntent, 0);

            NotificationManager notifyMgr =(NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            // The user-visible name of the channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = appName;
                int importance =
                        NotificationManager.IMPORTANCE_HIGH;
                // From Android 8.0 a notification must name an existing channel. Creating a
                // channel whose id already exists does not add a second one, so this runs on every
                // notification.
                NotificationChannel notificationChannel =
                        new NotificationChannel("example.notify.SecondHand", name, importance);
                // Configure the notification channel.
                notificationChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                notificationChannel.setLightColor(Color.RED);
                notifyMgr.createNotificationChannel(notificationChannel);
            }

            // The channel id must equal the one given to NotificationChannel. setPriority covers
            // devices below 8.0, where channels do not exist.
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "example.notify.SecondHand")
                    .setSmallIcon(R.drawable.ic_spinner)
                    .setContentTitle(msgTitle)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(msg);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            notifyBuilder.setContentIntent(stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT ));

            // Builds the notification and issues it.
            NotificationManagerCompat notifyMgrCompat =
                    NotificationManagerCompat.from(context);

            // With the fixed id 1, a new reminder replaces one still on screen.
            notifyMgrCompat.notify(1, notifyBuilder.build());

            SharedPreferences runtime = context.getSharedPreferences(
                    context.getString(R.string.runtimeProp), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = runtime.edit();
            // Every path that reaches here has a stored time other than today's midnight, and a
            // today that is a lunar 1st, 14th or 15th or the eve of a 1st. So nextSyzygyTime
            // returns today's midnight, and storing it makes later calls skip today.
            editor.putLong(context.getString(R.string.lastNotifyTimeKey), NotifyUtil.nextSyzygyTime(context));
            // apply() updates the in-memory value at once, so the nextSyzygyTime inside
            // scheduleAlarm already sees it.
            editor.apply();

        } else
            need2Notify = false;

        // Reached on both paths, so every call re-arms the alarm for the next notification day.
        scheduleAlarm(context);

        if(requested) {
            GregorianCalendar now = new GregorianCalendar();
            now.setTimeInMillis(syzygyTime);
            LunarDate ldNow = LunarDate.fromSolar(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DATE));
            // The toast reports the date and lunar text of the day found on entry.
            String toastMsg = String.format(context.getString(R.string.notify_toastMsg), formatTime(syzygyTime,FORMAT_DATE_ONLY), ldNow.getLunarText());
            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
        }

        return need2Notify;
    }

}
