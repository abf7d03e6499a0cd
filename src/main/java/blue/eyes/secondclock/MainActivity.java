/*
 * Shows a digital clock with the date, an optional Chinese lunar date and a sun image rotated to
 * the time of day. onStart sets the running flag and starts a handler loop that calls updateClock
 * once per second; onStop and onDestroy clear the flag, and the loop then stops posting itself
 * again. Menu choices flip checkbox items and save each state in the shared preferences that
 * onCreate, onResume and onCreateOptionsMenu read back. onResume waits on a background thread
 * until the layout is measured, and then placeSun sizes and rotates the sun and posts the view
 * changes to the UI thread.
 */
package blue.eyes.secondclock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.notify.LunarDate;
import app.notify.NotifyUtil;

import d.b.a.d.e0;
import d.b.a.d.m;
import d.b.a.d.n;
import d.b.a.d.v;

import e.a.a.a.f;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {
    public Handler handler = new Handler();
    /**
     * Width in pixels of the time text at the last font resize. It starts at -1 before any resize,
     * and updateClock compares new widths against it to skip small changes.
     */
    public float lastTextWidth = -1f;

    public RelativeLayout rootLayout;
    public TextView dateView;
    public TextView timeView;
    public TextView chineseDateView;
    public ImageView sunView = null;
    /**
     * Words parsed from the positive string resource in onCreate; setRandomSubtitle picks one of
     * them for the action bar subtitle.
     */
    public final ArrayList<String> subTitles = new ArrayList<>();
    /**
     * Chooses where placeSun takes its angle from: 0 maps the time of day over a full turn, 1 uses
     * minutes and any other value uses seconds, at 6 degrees per unit.
     */
    public static int sunMode = 0;

    /**
     * Font size bounds in pixels, read from integer resources. updateClock starts at maxFontSize
     * and skips resizing when the width cannot hold six digits at minFontSize each.
     */
    public int maxFontSize;
    public int minFontSize;

    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor;

    /**
     * Set by onStart and cleared by onStop and onDestroy. Both tickRunnable and updateClock return
     * early while it is false, which ends the loop because the runnable no longer posts itself
     * again.
     */
    public boolean running = false;
    public boolean is24Hour = false;

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            updateClock();

            long now = System.currentTimeMillis();
            // Lines the next tick up with the start of the next wall-clock second: when now % 1000
            // is 250, the delay is 750 ms.
            long nextTickDelay = 1000 - now % 1000;
            handler.postDelayed(this, nextTickDelay);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Gets the Firebase Analytics instance so that it is set up for this app; the returned
        // object is not kept.
        FirebaseAnalytics.getInstance(this);

        // Get Saved Data;
        prefs = getSharedPreferences(getString(R.string.runtimeProp), Context.MODE_PRIVATE);
        // Get font
        Typeface digiFont = Typeface.createFromAsset(this.getAssets(), "font/DigiGraphics.ttf");
        maxFontSize = getResources().getInteger(R.integer.fontSizeMax);
        minFontSize = getResources().getInteger(R.integer.fontSizeMin);

        // Get Views
        rootLayout = findViewById(R.id.activity_main);
        dateView = findViewById(R.id.date);
        chineseDateView = findViewById(R.id.chineseDate);
        timeView = findViewById(R.id.time);
        sunView = findViewById(R.id.sun);

        // Set font
        timeView.setTypeface(digiFont);
        dateView.setTypeface(digiFont);
        dateView.setPaintFlags(dateView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Check Locale, Set chinese date
        if((Locale.getDefault().getLanguage().startsWith("zh"))
                && prefs.getBoolean(getString(R.string.isShowChDateKey), false)){
            // The lunar date shows only when the device language is Chinese and the user has
            // turned it on; otherwise GONE gives its space back to the layout.
            chineseDateView.setVisibility(View.VISIBLE);
            chineseDateView.setPaintFlags(dateView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }else{
            chineseDateView.setVisibility(View.GONE);
        }

        is24Hour = prefs.getBoolean(getString(R.string.is24hourKey), false);

        // Splits on single spaces, so two spaces in a row yield an empty token; the loop skips
        // those, along with tokens that start with #.
        String[] words = getString(R.string.positive).split(" ");
        Log.d(MainActivity.class.getName(), new StringBuilder("length: ").append(words.length).toString());
        for (String l: words){
            // Filter Empty String
            if ((l.length() == 0) || l.startsWith("#")){
                continue;
            }
            subTitles.add(l);
        }
        // Runs after the list is filled, so a subtitle appears at once instead of at the next
        // tenth second in updateClock.
        setRandomSubtitle();

        // Notify Syzygy.
        if(prefs.getBoolean(getString(R.string.isNotifySyzygyKey), false)){
            Log.d(MainActivity.class.getName(), " ------======> User has set Notify Syzygy, set notify next time. <======------");
            // Schedules the next alarm on every launch while syzygy notification is on; the
            // preference reads below only feed the debug log.
            NotifyUtil.scheduleAlarm(this);
            // -1 means no notification time has been stored, and in that case only the next time
            // is logged.
            long lastNotify = prefs.getLong(getString(R.string.lastNotifyTimeKey), -1);

            GregorianCalendar c = new GregorianCalendar();
            if (lastNotify != -1){
                c.setTimeInMillis(lastNotify);
                Log.d(MainActivity.class.getName(),
                        new StringBuilder(" ------======> Last notify at: ")
                            .append(c.get(Calendar.YEAR)).append("/")
                            .append(c.get(Calendar.MONTH) + 1).append("/")
                            .append(c.get(Calendar.DAY_OF_MONTH)).append(" <======------").toString());
            }

            c.setTimeInMillis(NotifyUtil.nextDayTime(this));
            Log.d(MainActivity.class.getName(),
                    new StringBuilder(" ------======> Next notify at: ")
                            .append(c.get(Calendar.YEAR)).append("/")
                            .append(c.get(Calendar.MONTH) + 1).append("/")
                            .append(c.get(Calendar.DAY_OF_MONTH)).append(" <======------").toString());

            // Anonymous user id for crash reports
            String uuidStr = prefs.getString("UUID", null);
            // The id is created once and stored under UUID, so later launches reuse the same
            // value.
            if (uuidStr == null) {
                UUID uuid = UUID.randomUUID();
                prefs.edit().putString("UUID", uuid.toString()).apply();
                uuidStr = uuid.toString();
            }

            // This block is inside the syzygy preference branch, so the stored id is passed on
            // only while that option is on.
            d.b.a.a_2.p();
            e0 core = d.b.a.a_2.q().h;
            if (!core.r_2 && e0.a("prior to setting user data.")) {
                String userId = core.n = e0.b(uuidStr);
                v worker = core.m;
                worker.b.a(new m(worker, userId, core.p_2, core.o));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_isShowChDate:
                // Checkbox
                item.setChecked(!item.isChecked());
                // Show/Hide Chinese date
                chineseDateView.setVisibility((item.isChecked()?View.VISIBLE:View.GONE));
                // Each checkable item flips its own checked state and saves it, so
                // onCreateOptionsMenu shows the saved value on the next launch.
                saveBoolean(getString(R.string.isShowChDateKey), item.isChecked());
                return true;

            case R.id.menu_about:
                // If the package lookup throws, versionStr becomes null, and then only a newline
                // comes before the about text.
                String versionStr = "\n";
                int versionCode = -1;
                try {
                    // From Android P the long version code is read and narrowed to int; earlier
                    // releases use the int versionCode field.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        versionCode = (int)getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
                    }else{
                        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    }
                    versionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                    versionStr = null;
                }
                if (versionStr != null){
                    versionStr = new StringBuilder("\n")
                            .append(getString(R.string.msg_versionString))
                            .append(": ").append(versionStr).append(", ")
                            .append(getString(R.string.msg_versionNum))
                            .append(": ").append(versionCode)
                            .append("\n\n").toString();
                }else{
                    versionStr = "\n";
                }

                versionStr = new StringBuilder(versionStr)
                        .append(getString(R.string.msg_about)).toString();

                // A TextView built in code lets the about text scroll and turns email addresses
                // into links.
                TextView tv = new TextView(this);
                tv.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                tv.setTextSize(18);
                tv.setMovementMethod(new ScrollingMovementMethod());
                tv.setPadding(30, 30, 30, 30);
                tv.setText(versionStr);

                AlertDialog aboutDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.msg_about_title))
                        .setView(tv)
                        .create();

                aboutDialog.setCanceledOnTouchOutside(true);
                aboutDialog.show();

                d.b.a.a_2.p();
                e0 core = d.b.a.a_2.q().h;
                if (!core.r_2 && e0.a("prior to setting keys.")) {
                    String key = e0.b("UI_Action");
                    // When 64 entries are already held and this key is not among them, nothing is
                    // stored and at most a debug message is logged; a key that is already present
                    // is overwritten even at the limit.
                    if (core.i_2.size() >= 64 && !core.i_2.containsKey(key)) {
                        if (f.a().a("CrashlyticsCore", Log.DEBUG)) {
                            Log.d("CrashlyticsCore", "Exceeded maximum number of custom attributes (64)", null);
                        }
                    } else {
                        String value = e0.b("SHOW_ABOUT");
                        core.i_2.put(key, value);
                        v worker = core.m;
                        worker.b.a(new n(worker, core.i_2));
                    }
                }
                d.b.a.a_2.a(Log.DEBUG, MainActivity.class.getName(), "SHOW_ABOUT");
                return true;

            case R.id.menu_12h_24h:
                // Checkbox
                item.setChecked(!item.isChecked());
                // The new setting shows from the next tick, since updateClock reads is24Hour every
                // second.
                is24Hour = item.isChecked();
                saveBoolean(getString(R.string.is24hourKey), item.isChecked());
                Log.d(MainActivity.class.getName(),
                        new StringBuilder("Item ")
                                .append(item.isChecked()?"Checked" : "not checked")
                                .append(" Show hour as ").append(is24Hour?"24":"12").append(" hour.").toString());
                return true;

            case R.id.menu_isShowSun:
                // Checkbox
                item.setChecked(!item.isChecked());
                saveBoolean(getString(R.string.isShowSunKey), item.isChecked());

                if (item.isChecked()){
                    // Places the sun before making it visible and always uses normal mode here,
                    // whatever sunMode holds.
                    placeSun(0);
                    Log.d(MainActivity.class.getName(), "Set sun to Show.");
                    sunView.setVisibility(View.VISIBLE);
                }else{
                    Log.d(MainActivity.class.getName(), "Set sun to GONE.");
                    sunView.setVisibility(View.GONE);
                }
                return true;

            case R.id.menu_isNotifySyzygy:
                // Checkbox
                item.setChecked(!item.isChecked());
                saveBoolean(getString(R.string.isNotifySyzygyKey), item.isChecked());
                if (item.isChecked()){
                    // Turning the option on calls notifySyzygy with true; its return value is not
                    // used here.
                    NotifyUtil.notifySyzygy(this, true);
                }else{
                    // Cancel notify.
                    Intent in = new Intent(this, DateBroadcastReceiver.class);
                    // AlarmManager.cancel removes only an alarm whose PendingIntent matches this
                    // one, meaning the same DateBroadcastReceiver intent with request code 1.
                    PendingIntent pi = PendingIntent.getBroadcast(this, 1, in, 0);
                    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pi);
                    d.b.a.a_2.a(Log.DEBUG, "SecondHand.Util", "Cancel notify.");
                }
                return true;

            default:
                // Items not handled here return false so the framework can handle them.
                return false;
        }

    }

    /**
     * Writes one boolean in the background with apply; each call replaces the editor field.
     */
    public final void saveBoolean(String key, boolean value){
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Scales the sun image to the container and rotates it to an angle taken from the clock. It
     * returns without change while the root layout still has a zero width or height.
     */
    public final void placeSun(int mode){
        GregorianCalendar c = new GregorianCalendar();
        float degree = 0;

        if(mode == 0){
            // Normal Mode
            double sec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
            // A day of 86400 seconds maps to 360 degrees, shifted by -180: noon (43200 s) gives 0,
            // 6 pm gives 90 and midnight gives -180.
            degree = (float)(sec * 0.0041666666666) - 180;
        }else{
            // Demo Mode
            int value = (mode == 1?c.get(Calendar.MINUTE):c.get(Calendar.SECOND));
            // Demo mode makes one turn per hour or per minute: 15 minutes or 15 seconds give 90
            // degrees.
            degree = value * 6;
        }

        // Mirrors the angle so the rotation runs the other way: 90 becomes 270, and -180 becomes
        // 540.
        float degreeAfterReverse = 360 - degree;

        final int containerHeight = rootLayout.getHeight();
        final int containerWidth = rootLayout.getWidth();

        // Root / Container show not ready.
        if(containerHeight == 0 || containerWidth == 0){
            d.b.a.a_2.a(Log.DEBUG, MainActivity.class.getName(), "UI not construct yet, cancel place SUN.");
            return;
        }

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sun_app);
        int oriBitmapWidth = bitmap.getWidth();
        int oriBitmapHeight = bitmap.getHeight();

        // The scaled image height is 1.2 times the container's shorter side, and the width keeps
        // the same ratio. Example: a 1000 x 2000 container and a 200 x 400 bitmap give sunDis
        // 1200, a ratio of 3 and a 600 x 1200 image.
        int sunDis = (int)(((containerWidth < containerHeight)?containerWidth : containerHeight) * 1.2);
        float scaleRateX = (float)sunDis / oriBitmapHeight;
        int scaleBitmapWidth = (int)(oriBitmapWidth * scaleRateX);
        // scaleRateY is worked out again from the truncated width, so it can differ slightly from
        // scaleRateX.
        float scaleRateY = (float)scaleBitmapWidth / oriBitmapWidth;

        d.b.a.a_2.a(Log.DEBUG, MainActivity.class.getName(),
                new StringBuilder("Scale Image: from(").append(bitmap.getWidth()).append(", ").append(bitmap.getHeight()).append(")")
                        .append(" to (").append(scaleBitmapWidth).append(", ").append(sunDis).append(")")
                        .append(", Rate: (").append(scaleRateY).append(", ").append(scaleRateX).append(")")
                        .append(", Container Size: (").append(containerWidth).append(", ").append(containerHeight).append(").").toString());

        Matrix m = new Matrix();
        // postScale takes the horizontal factor first, so scaleRateY scales the width and
        // scaleRateX the height.
        m.postScale(scaleRateY, scaleRateX);

        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                m, true);

        // View changes are posted to the UI thread because onResume calls this method from a
        // background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sunView.setImageBitmap(rotated);
                // The pivot, in the view's own coordinates, sits at half the container height
                // vertically and half the scaled width horizontally.
                sunView.setPivotY(containerHeight / 2);
                sunView.setPivotX(scaleBitmapWidth / 2);
                sunView.setRotation(degreeAfterReverse);
                d.b.a.a_2.a(Log.DEBUG, getClass().getName(),
                        new StringBuilder("Size of image afger setImage: (").append(sunView.getWidth()).append(", ").append(sunView.getHeight()).append(")")
                            .append(", Rotate Point: (").append(sunView.getPivotX()).append(", ").append(sunView.getPivotY()).append(").").toString());
            }
        });
    }

    public final void setRandomSubtitle(){
        // When no words were parsed, the subtitle stays as it is; Random.nextInt would throw on a
        // bound of 0.
        if(subTitles.size() == 0){
            return;
        }
        Random r = new Random();
        int selectedIndex = r.nextInt(subTitles.size());
        getSupportActionBar().setSubtitle(subTitles.get(selectedIndex));
        Log.d(MainActivity.class.getName(),
                new StringBuilder("Set subtitle: ").append(subTitles.get(selectedIndex)).toString());
    }
    /**
     * Refreshes the date, lunar date and time text, then resizes the three text views when the
     * fitted time width has changed enough.
     */
    public final void updateClock() {
        if (!running) {
            return;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        // Tomorrow's lunar date is needed to colour the day before the 1st or the 15th.
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DATE, 1);
        DateFormat df;
        df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String dateStr = df.format(calendar.getTime());
        dateView.setText(dateStr);

        LunarDate today = LunarDate.fromSolar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        LunarDate tmr = LunarDate.fromSolar(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
        String chDateStr = today.getLunarText();

        // Mark the 1st and 15th day of the lunar month, and the day before them.
        if((today.daysOfMonth() + 1) == 1){
            chineseDateView.setTextColor(ContextCompat.getColor(this, R.color.syzygy));
            chDateStr = new StringBuilder().append(chDateStr).append("(朔)").toString();

        } else if((today.daysOfMonth() + 1) == 15){
            chineseDateView.setTextColor(ContextCompat.getColor(this, R.color.syzygy));
            chDateStr = new StringBuilder().append(chDateStr).append("(望)").toString();

        } else if(((tmr.daysOfMonth() + 1) == 1) || ((tmr.daysOfMonth() + 1) == 15)){
            // On the day before, only the colour changes; no suffix is added.
            chineseDateView.setTextColor(ContextCompat.getColor(this, R.color.beforeSyzygy));
        } else {
            // An ordinary day takes the date line's colour back.
            chineseDateView.setTextColor(dateView.getTextColors());
        }


        chineseDateView.setText(chDateStr);

        int currentHour = 0;
        if(is24Hour){
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        }else{
            // Calendar.HOUR runs from 0 to 11, and only an afternoon 0 becomes 12, so 12:30 pm
            // shows 12 while 12:30 am stays 00.
            currentHour = calendar.get(Calendar.HOUR);
            currentHour = (currentHour == 0 && calendar.get(Calendar.AM_PM) == Calendar.PM)?12:currentHour;
        }


        // Picks a new subtitle every ten seconds, at seconds 0, 10, 20, 30, 40 and 50.
        if((calendar.get(Calendar.SECOND) % 10) == 0){
            setRandomSubtitle();
        }

        // Each field is padded with zeros to two digits, giving eight characters such as 09:05:07.
        String timeStr = String.format(Locale.getDefault(), "%02d", currentHour) + ":" +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE)) + ":" +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.SECOND));
        timeView.setText(timeStr);
        // The measured width comes from the last layout pass; taking off an eighth leaves a
        // margin, so 800 px becomes 700.
        int length = timeView.getMeasuredWidth(); // get size of text on screen
        length -= length/8; // reduce the size of the text a little bit

        // Skip resizing while the available width is below the minimum for the 6 digits
        if(length < minFontSize*6){
            return;
        }

        Paint textPaint = new Paint ();
        Rect bounds = new Rect ();
        String str = timeView.getText().toString();
        textPaint.setTypeface(timeView.getTypeface());
        // Starts at the largest size and steps down 30 px at a time until the text bounds fit the
        // width. For example, if 300 is the maximum and 240 first fits, three steps are taken.
        float fontSize=maxFontSize;
        while (true)
        {
            textPaint.setTextSize(fontSize);
            textPaint.getTextBounds(str,0,str.length(), bounds);
            if (bounds.width() <= length) {
                break;
            }
            fontSize-=30.0f;
        }

        // A change of less than 30% from the last applied width is ignored, so the size does not
        // shift on every tick: going from 600 to 650 is about 8% and is skipped. While
        // lastTextWidth is -1, the ratio is at least 100%, so the first pass always resizes.
        if(Math.abs(Math.abs(bounds.width() - lastTextWidth) / lastTextWidth)*100 < 30){
            return;
        }

        Log.d(MainActivity.class.getName(), "Set size: "  + fontSize);

        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Both date lines get half the time font size so they scale along with it.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize/2);
        chineseDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize/2);

        lastTextWidth = bounds.width();

        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Hide Option Menu items if Language is not Chinese.
        if(!(Locale.getDefault().getLanguage().startsWith("zh"))){
            menu.findItem(R.id.menu_isShowChDate).setVisible(false);
            menu.findItem(R.id.menu_isNotifySyzygy).setVisible(false);
        }else{

            menu.findItem(R.id.menu_isShowChDate).setVisible(true);
            menu.findItem(R.id.menu_isNotifySyzygy).setVisible(true);
            menu.findItem(R.id.menu_isShowChDate).setChecked(prefs.getBoolean(getString(R.string.isShowChDateKey), false));
            menu.findItem(R.id.menu_isNotifySyzygy).setChecked(prefs.getBoolean(getString(R.string.isNotifySyzygyKey), false));

        }
        menu.findItem(R.id.menu_12h_24h).setChecked(prefs.getBoolean(getString(R.string.is24hourKey), false));
        // The sun defaults to shown, the same default onResume uses when it decides whether to
        // place it.
        menu.findItem(R.id.menu_isShowSun).setChecked(prefs.getBoolean(getString(R.string.isShowSunKey), true));
        return true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sun is placed only when its preference is on, which defaults to true.
        if(prefs.getBoolean(getString(R.string.isShowSunKey), true)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait until the layout has been measured
                    do {
                        try{
                            Thread.sleep(50);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } while(rootLayout.getWidth() == 0 || rootLayout.getHeight() == 0);
                    // placeSun posts its view updates through runOnUiThread, so only its measuring
                    // and bitmap work runs on this thread.
                    placeSun(sunMode);
                }
            }).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        running = true;
        // Draws the clock at once instead of waiting up to a second for the first tick.
        updateClock();
        long now = System.currentTimeMillis();
        long nextTickDelay = 1000 - now % 1000;
        handler.postDelayed(tickRunnable, nextTickDelay);
    }

    @Override
    public void onStop() {
        running = false;
        super.onStop();
    }
}
