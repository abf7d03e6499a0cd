/*
 * Checks NotifyUtil's choice of reminder day, and the alarm, receiver and service chain, against
 * LunarDate worked out independently here. The preference lastNotifyTimeKey holds the midnight of
 * the day last notified; once that is today, the search starts tomorrow. The chain test fires the
 * scheduled alarm and confirms that NotifyService was started. It then runs the service once and
 * checks that the service notified only on a reminder day, stored that day, stopped itself and set
 * the next alarm.
 */
package blue.eyes.secondclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.notify.LunarDate;
import app.notify.NotifyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences(context.getString(R.string.runtimeProp), Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    /** The lunar date of the day that lies the given number of days after c. */
    static LunarDate lunar(Calendar c, int days) {
        // Cloning leaves the caller's calendar unchanged; Calendar months are zero-based, hence
        // the + 1.
        Calendar day = (Calendar) c.clone();
        day.add(Calendar.DATE, days);
        return LunarDate.fromSolar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
    }

    /** A lunar 1st, 14th or 15th, or the day before a lunar 1st. */
    static boolean isReminderDay(Calendar c) {
        // A next day with index 0 means today is the month's last day, whether the month has 29 or
        // 30 days.
        int day = lunar(c, 0).daysOfMonth() + 1;
        return day == 1 || day == 14 || day == 15 || lunar(c, 1).daysOfMonth() == 0;
    }

    /**
     * Local midnight n days from today; an overflowing day rolls into the next month, so 31
     * January plus 1 gives 1 February.
     */
    private static GregorianCalendar midnight(int daysFromToday) {
        GregorianCalendar now = new GregorianCalendar();
        return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE) + daysFromToday);
    }

    /** next is the first reminder day from start on. */
    private static void assertFirstReminderDay(Calendar start, long next) {
        Calendar day = (Calendar) start.clone();
        while (day.getTimeInMillis() < next) {
            assertFalse(day.getTime().toString(), isReminderDay(day));
            day.add(Calendar.DATE, 1);
        }
        assertEquals(day.getTimeInMillis(), next);
        assertTrue(isReminderDay(day));
    }

    @Test
    public void nextReminderDayIsTheFirstFromTodayOrTomorrowOnceNotified() {
        // With nothing stored, today itself can be the reminder day, and the next day time is
        // today's midnight.
        assertFirstReminderDay(midnight(0), NotifyUtil.nextSyzygyTime(context));
        assertEquals(midnight(0).getTimeInMillis(), NotifyUtil.nextDayTime(context));

        // Marking today as notified moves both answers to start from tomorrow.
        prefs.edit().putLong(context.getString(R.string.lastNotifyTimeKey), midnight(0).getTimeInMillis()).commit();
        assertFirstReminderDay(midnight(1), NotifyUtil.nextSyzygyTime(context));
        assertEquals(midnight(1).getTimeInMillis(), NotifyUtil.nextDayTime(context));
    }

    @Test
    public void alarmStartsTheServiceWhichRemindsOnAReminderDay() {
        NotifyUtil.scheduleAlarm(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertFirstReminderDay(midnight(0), alarm.getTriggerAtMs());

        // Firing delivers the alarm's broadcast; idling runs the receiver, which should start
        // NotifyService.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());

        // Runs onCreate and onStartCommand with flags 0 and start id 1; the service is expected to
        // stop itself once done.
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        boolean reminded = false;
        // Counts as reminded when any posted notification carries the notify_notifyTitle title.
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            reminded |= context.getString(R.string.notify_notifyTitle).equals(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        boolean reminderDay = isReminderDay(midnight(0));
        assertEquals(reminderDay, reminded);
        long stored = prefs.getLong(context.getString(R.string.lastNotifyTimeKey), -1);
        // On a reminder day the service is expected to store today's midnight; otherwise nothing
        // is stored and the -1 default comes back.
        assertEquals(reminderDay ? midnight(0).getTimeInMillis() : -1, stored);
        assertNotNull(alarms.peekNextScheduledAlarm());
        // The next alarm then searches from tomorrow after a reminder, or from today again when
        // none was due.
        assertFirstReminderDay(midnight(reminderDay ? 1 : 0), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
