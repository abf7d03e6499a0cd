/*
 * Drives the real MainActivity under Robolectric. Each test builds it through its lifecycle, fills
 * a fresh options menu, selects items and runs the main looper. It then checks the views, the
 * preference file, alarms, toasts, dialogs and what the crash-report worker recorded. Robolectric
 * gives each test a new application, so every test starts with empty preferences and no alarms.
 * Starting a second activity after a toggle checks that the choice was saved and is read back at
 * creation. The lunar-line and reminder tests run in the zh-rCN locale, where those menu items
 * appear.
 */
package blue.eyes.secondclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.notify.LunarDate;

import d.b.a.d.v;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preference file the activity saves its toggles and id in; pref reads it to check what
     * was kept.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences(context.getString(R.string.runtimeProp), Context.MODE_PRIVATE);

    /**
     * setup() runs create, start, post-create and resume and makes the activity visible, so its
     * views and first clock update are in place.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each call fills a new RoboMenu, so the items show the state the activity gives them when it
     * builds the menu.
     */
    private static Menu menu(MainActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects a menu item as the options menu that the activity fills holds it. */
    private static MenuItem select(MainActivity activity, int id) {
        MenuItem item = menu(activity).findItem(id);
        activity.onOptionsItemSelected(item);
        return item;
    }

    /**
     * Advances the main looper's clock by one second and runs the tasks that come due, such as the
     * per-second clock update.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The worker runs tasks one at a time in order, so waiting on an empty task ensures everything
     * queued before it has run and recorded its data.
     */
    private static void flush(v worker) throws Exception {
        worker.b.a(() -> { }).get();
    }

    private boolean pref(int key, boolean byDefault) {
        return prefs.getBoolean(context.getString(key), byDefault);
    }

    @Test
    public void clockShowsDateAndTimeAndTicks() throws Exception {
        MainActivity activity = start();
        String before = activity.timeView.getText().toString();

        // Both hour modes print two-digit fields, such as 09:05:07.
        assertTrue(before, before.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()), activity.dateView.getText().toString());
        assertTrue((activity.dateView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // Sleeping a real second before the tick makes sure the displayed second has changed.
        Thread.sleep(1000);
        tick();
        assertNotEquals(before, activity.timeView.getText().toString());
        // The time text must stay within fontSizeMax, and the date line is expected at half that
        // size, within 0.01.
        float size = activity.timeView.getTextSize();
        assertTrue(size <= context.getResources().getInteger(R.integer.fontSizeMax));
        assertEquals(size / 2, activity.dateView.getTextSize(), 0.01);
    }

    @Test
    public void hourFormatToggleIsShownAndKept() {
        MainActivity activity = start();
        // A fresh start is in 12-hour mode.
        assertFalse(activity.is24Hour);
        Menu menu = menu(activity);
        // In the default locale the lunar-line and reminder items are hidden.
        assertFalse(menu.findItem(R.id.menu_isShowChDate).isVisible() || menu.findItem(R.id.menu_isNotifySyzygy).isVisible());

        // Selecting the item is expected to check it and switch to 24-hour mode; the tick then
        // redraws the time.
        assertTrue(select(activity, R.id.menu_12h_24h).isChecked());
        tick();
        int hour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
        // The hour should read zero-padded, such as 09 at 9 a.m.
        assertEquals(String.format("%02d", hour), activity.timeView.getText().toString().substring(0, 2));
        assertTrue(pref(R.string.is24hourKey, false));
        // A second activity reads the saved choice at creation.
        assertTrue(start().is24Hour);

        select(activity, R.id.menu_12h_24h);
        tick();
        int shown = Integer.parseInt(activity.timeView.getText().toString().substring(0, 2));
        // Expected 12-hour form: 15 shows 3 and 12 shows 12; hour 0 is expected as 0 by this
        // formula.
        assertEquals(hour == 12 ? 12 : hour % 12, shown);
        assertFalse(pref(R.string.is24hourKey, true));
    }

    @Test
    public void subtitleIsAPositiveWord() {
        MainActivity activity = start();
        String subtitle = activity.getSupportActionBar().getSubtitle().toString();
        // The subtitle must be one of the space-separated words in R.string.positive.
        assertTrue(subtitle, Arrays.asList(context.getString(R.string.positive).split(" ")).contains(subtitle));
        assertFalse(subtitle.isEmpty() || subtitle.startsWith("#"));
    }

    /**
     * The sun image arrives later through the main looper, so this idles it every 20 ms, for up to
     * about 2 seconds, until a drawable is set.
     */
    private static void awaitSun(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.sunView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sunIsPlacedByTheTimeAndToggleIsKept() throws Exception {
        MainActivity activity = start();
        awaitSun(activity);
        assertNotNull(activity.sunView.getDrawable());
        GregorianCalendar c = new GregorianCalendar();
        // The sun turns one degree per 240 s, offset by 180: at 18:00, 64800 / 240 - 180 = 90, so
        // the expected rotation is 270; at noon the degree is 0 and the rotation 360. The 0.5
        // tolerance allows 120 s of drift.
        double degree = (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND)) / 240.0 - 180;
        assertEquals(360 - degree, activity.sunView.getRotation(), 0.5);

        // The sun starts shown, so the first selection unchecks it and removes the view from the
        // layout.
        assertFalse(select(activity, R.id.menu_isShowSun).isChecked());
        assertEquals(View.GONE, activity.sunView.getVisibility());
        assertFalse(pref(R.string.isShowSunKey, true));
        // With the saved choice off, a new activity should never load the image, even after a
        // short wait and an idle.
        MainActivity hidden = start();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hidden.sunView.getDrawable());

        assertTrue(select(activity, R.id.menu_isShowSun).isChecked());
        assertEquals(View.VISIBLE, activity.sunView.getVisibility());
        assertTrue(pref(R.string.isShowSunKey, false));
    }

    @Test
    public void aboutShowsVersionAndRecordsTheAction() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.menu_about);

        // Robolectric keeps the last dialog shown, which here is the about dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.msg_about_title), shadowOf(dialog).getTitle().toString());
        String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
        // The body is expected to hold version name 1.0 and version code 1 after their labels and
        // to end with the msg_about text.
        assertTrue(text, text.contains(": 1.0, ") && text.contains(": 1\n") && text.endsWith(context.getString(R.string.msg_about)));

        // The click is expected as the UI_Action custom key on the crash-report worker; flush
        // waits until that task has run.
        v worker = d.b.a.a_2.q().h.m;
        flush(worker);
        assertEquals("SHOW_ABOUT", worker.keys.get("UI_Action"));
    }

    @Test
    public void startWithRemindersKeepsTheAnonymousIdAndSetsTheAlarm() throws Exception {
        // commit() writes at once, so the activity sees reminders switched on when it is created.
        prefs.edit().putBoolean(context.getString(R.string.isNotifySyzygyKey), true).commit();
        start();
        // With reminders on, a start is expected to create an id under UUID, pass it to the
        // crash-report worker as the user id and set an alarm.
        String uuid = prefs.getString("UUID", null);
        assertNotNull(uuid);
        v worker = d.b.a.a_2.q().h.m;
        flush(worker);
        assertEquals(uuid, worker.userId);
        assertNotNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        // A second start must reuse the saved id rather than make a new one.
        start();
        assertEquals(uuid, prefs.getString("UUID", null));
    }

    /**
     * Runs in Chinese (China), where the lunar-line item is shown.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void lunarLineToggleIsKeptAndMarksTheDay() {
        MainActivity activity = start();
        assertEquals(View.GONE, activity.chineseDateView.getVisibility());

        MenuItem item = select(activity, R.id.menu_isShowChDate);
        assertTrue(item.isVisible() && item.isChecked());
        assertEquals(View.VISIBLE, activity.chineseDateView.getVisibility());
        assertTrue(pref(R.string.isShowChDateKey, false));
        activity = start();
        assertEquals(View.VISIBLE, activity.chineseDateView.getVisibility());

        Calendar c = new GregorianCalendar();
        LunarDate today = NotifyTest.lunar(c, 0);
        int day = today.daysOfMonth() + 1;
        int next = NotifyTest.lunar(c, 1).daysOfMonth() + 1;
        // The line is expected to append 朔 on the lunar 1st and 望 on the 15th.
        String mark = day == 1 ? "(朔)" : day == 15 ? "(望)" : "";
        assertEquals(today.getLunarText() + mark, activity.chineseDateView.getText().toString());
        int syzygy = context.getColor(R.color.syzygy);
        int beforeSyzygy = context.getColor(R.color.beforeSyzygy);
        // Left from a marked day before midnight.
        activity.chineseDateView.setTextColor(syzygy);
        // Setting the marked colour first proves that updateClock replaces it: marked days keep
        // syzygy, the day before a 1st or 15th gets beforeSyzygy, other days take the date line's
        // colour.
        activity.updateClock();
        int color = activity.chineseDateView.getCurrentTextColor();
        if (day == 1 || day == 15) {
            assertEquals(syzygy, color);
        } else if (next == 1 || next == 15) {
            assertEquals(beforeSyzygy, color);
        } else {
            assertEquals(activity.dateView.getCurrentTextColor(), color);
        }

        assertFalse(select(activity, R.id.menu_isShowChDate).isChecked());
        assertEquals(View.GONE, activity.chineseDateView.getVisibility());
        assertFalse(pref(R.string.isShowChDateKey, true));
    }

    /**
     * Runs in Chinese (China), where the reminder item is shown.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void reminderToggleSetsTheAlarmAndToastsTheNextDay() {
        MainActivity activity = start();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        Calendar day = new GregorianCalendar();
        // The first reminder day from today on, today included, which the toast should name.
        while (!NotifyTest.isReminderDay(day)) {
            day.add(Calendar.DATE, 1);
        }

        MenuItem item = select(activity, R.id.menu_isNotifySyzygy);
        assertTrue(item.isVisible() && item.isChecked());
        assertTrue(pref(R.string.isNotifySyzygyKey, false));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is expected to end with that day's lunar text.
        assertTrue(toast, toast.endsWith(NotifyTest.lunar(day, 0).getLunarText()));

        assertFalse(select(activity, R.id.menu_isNotifySyzygy).isChecked());
        // Turning reminders off must cancel the alarm, leaving none scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
