package com.telvolin.visualscheduleandstorymaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

import android.app.Dialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's part for every test (media info, permissions, fresh shared state) and the user's
 * gestures.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    /** Every media source a player was given. */
    protected final List<DataSource> mediaSources = new ArrayList<>();
    /** Every media player made. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            mediaSources.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        // The app keeps its state in statics, which outlive a test in the same class loader.
        Utils.isParentGateOn = false;
        Utils.stepsModelList = new ArrayList<>();
        Utils.stepsDoneList = new ArrayList<>();
        Utils.CurrentScheduleNumber = -1;
        Utils.change_scene = false;
        Utils.counter_time = "-1";
        Utils.show_Billing = true;
        Utils.AudioURL_String = "";
        Utils.VideoURL_String = "";
        // FileProvider keeps its roots in a static cache, which would point into an earlier test's
        // storage.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many players hold this source in the given state. */
    protected long players(DataSource source, ShadowMediaPlayer.State state) {
        return players.stream().filter(player -> source.equals(shadowOf(player).getDataSource())
                && shadowOf(player).getState() == state).count();
    }

    /** Binds a billing service for the intent that the billing helper uses, as the store app would. */
    protected void installBillingService(IBinder service) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), service);
    }

    /** Opens the launcher activity and lets the splash screen hand over to the home screen. */
    protected MainScreen startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        idle(2000);
        return next(splash, MainScreen.class);
    }

    /** The activity that {@code from} started last, brought up as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the parent gate that is showing, rightly or with the given text. */
    protected static void answerGate(String answer) {
        Dialog gate = ShadowDialog.getLatestDialog();
        if (answer == null) {
            Matcher sum = Pattern.compile("(\\d+) x (\\d+)").matcher(((TextView) gate.findViewById(R.id.tv_question)).getText());
            sum.find();
            answer = String.valueOf(Integer.parseInt(sum.group(1)) * Integer.parseInt(sum.group(2)));
        }
        ((EditText) gate.findViewById(R.id.edt_answer)).setText(answer);
        gate.findViewById(R.id.btn_ok).performClick();
        idle(0);
    }

    /** Chooses one setting in the settings dialog behind the parent gate. */
    protected static void chooseSetting(MainScreen home, int radioId) {
        home.findViewById(R.id.btn_setting).performClick();
        answerGate(null);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(radioId).performClick();
        settings.findViewById(R.id.btnBack).performClick();
    }

    /** Lets background work and what it posts to the main thread run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger tap on the row at this adapter position. */
    protected static void tapRow(RecyclerView recyclerView, int position) {
        idle(0);
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }
}
