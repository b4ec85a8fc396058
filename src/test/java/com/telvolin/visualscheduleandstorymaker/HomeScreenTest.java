/*
 * Covers the home screen's gated features and the app's background entry points. These are the
 * parent gate and the parent mode toggle, the settings saved in the StoryApp preferences, the
 * other-apps list, unlocking through a bound billing service, and notifications from push messages
 * and from the daily alarm. Each test starts from the launcher through startApp, so the splash
 * screen's work, such as setting the alarm, has already run.
 */
package com.telvolin.visualscheduleandstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.firebase.messaging.RemoteMessage;
import com.telvolin.visualscheduleandstorymaker.Activity.SplashScreen;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Firebase.MyFirebaseMessagingService;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void parentGateTurnsParentModeOnOnlyForTheRightAnswerAndTappingAgainTurnsItOff() throws Exception {
        MainScreen home = startApp();
        home.findViewById(R.id.btn_parentMode).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();

        // An empty answer and a wrong one must both keep the gate open and leave parent mode off.
        // The error set on the field is the sign of the rejection.
        answerGate("");
        assertTrue(gate.isShowing());
        assertNotNull(((EditText) gate.findViewById(R.id.edt_answer)).getError());
        answerGate("1000");
        assertTrue(gate.isShowing());
        assertFalse(Utils.isParentGateOn);

        // A null answer makes answerGate read the two factors from the question and type their
        // product.
        answerGate(null);
        assertFalse(gate.isShowing());
        assertTrue(Utils.isParentGateOn);
        // The confirmation is a design-library Snackbar, found in the activity's views by its text
        // view id.
        TextView snackbar = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Parent Mode On", snackbar.getText().toString());

        // A second tap turns parent mode off directly, without a gate.
        home.findViewById(R.id.btn_parentMode).performClick();
        assertFalse(Utils.isParentGateOn);
    }

    @Test
    public void settingsBehindTheGateAreSavedInThePreferences() throws Exception {
        MainScreen home = startApp();
        home.findViewById(R.id.btn_setting).performClick();
        answerGate(null);
        Dialog settings = ShadowDialog.getLatestDialog();
        // Each radio button saves its choice at once, so the preferences are checked with the
        // dialog still open and before back is pressed.
        settings.findViewById(R.id.radio_step).performClick();
        settings.findViewById(R.id.radio_enable_auto_advance).performClick();

        SharedPreferences preferences = app.getSharedPreferences("StoryApp", Context.MODE_PRIVATE);
        assertEquals("step", preferences.getString("timer_type", "off"));
        assertTrue(preferences.getBoolean("auto_advance", false));
        // tts is expected to read true without this test setting it, and the disable radio then
        // turns it off.
        assertTrue(preferences.getBoolean("tts", false));
        settings.findViewById(R.id.radio_disable_click_tts).performClick();
        assertFalse(preferences.getBoolean("tts", true));
    }

    @Test
    public void infoListOpensAnAppsStoreLink() throws Exception {
        MainScreen home = startApp();
        home.findViewById(R.id.btn_info).performClick();
        answerGate(null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        idle(0);
        // The store button on the first row must start a market: view of this app's own package,
        // so the first entry of the bundled list is expected to be this app.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_btn_playstore).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telvolin.visualscheduleandstorymaker", store.getDataString());
    }

    @Test
    public void ownedProItemUnlocksEverythingWhileTheStandInLeavesItemsLocked() throws Exception {
        final List<String> owned = new ArrayList<>();
        // The bound service answers owned-item queries from the owned list. It copies the list on
        // each query, so items added later are seen by the next query.
        installBillingService(new BillingServiceStandIn() {
            @Override
            protected ArrayList<String> ownedItems() {
                return new ArrayList<>(owned);
            }
        });
        startApp();
        // A real sleep lets startup's background billing work finish, and idle then runs whatever
        // it posted to the main thread.
        Thread.sleep(200);
        idle(0);
        assertTrue(Utils.show_Billing);
        // With nothing owned, billing stays offered and the second schedule stays unpaid.
        assertEquals("No", new Database(app).getSchedules("schedule").get(1).getIsPaid());

        owned.add("vs.sm.pro");
        // Adding the pro item and broadcasting a purchase update makes the app check again. Once
        // show_Billing turns false, every schedule and story must read Yes.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitFor(() -> !Utils.show_Billing);
        for (String category : Arrays.asList("schedule", "story")) {
            for (ScheduleModel model : new Database(app).getSchedules(category)) {
                assertEquals("Yes", model.getIsPaid());
            }
        }
    }

    @Test
    public void pushMessageAndTheDailyAlarmThatTheStartSetsEachPostANotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // First confirms that the manifest routes Firebase messaging events to this app's service,
        // and only then calls the service directly.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);
        Bundle message = new Bundle();
        message.putString("from", "sender");
        // The first bundle carries a notification body and the second only a data key. Each one is
        // expected to post notification id 1, whose tap opens SplashScreen.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Time for the morning routine");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        Notification push = shadowOf(notifications).getNotification(1);
        assertEquals("Time for the morning routine", shadowOf(push).getBigText().toString());
        assertEquals(SplashScreen.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
        notifications.cancelAll();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "sender");
        dataOnly.putString("routine", "morning");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(SplashScreen.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());

        // Starting twice must still leave a single alarm, because setting an alarm with an equal
        // PendingIntent replaces the earlier one.
        startApp();
        startApp();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        // Firing the alarm's PendingIntent sends its broadcast to AlarmReceiver. Notification id 0
        // is then expected, with an intent stack that ends at MainScreen.
        alarms.get(0).operation.send();
        idle(0);
        Notification alarm = shadowOf(notifications).getNotification(0);
        Intent[] opens = shadowOf(alarm.contentIntent).getSavedIntents();
        assertEquals(MainScreen.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
