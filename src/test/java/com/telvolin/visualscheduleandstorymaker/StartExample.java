package com.telvolin.visualscheduleandstorymaker;

import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

import org.junit.Test;

/**
 * Start example, not part of the test run: starts the app in the Robolectric host. It does the
 * device's part only (media info for MediaPlayer, the billing stand-in bound as the store app would
 * bind it), opens the manifest's launcher activity, lets the splash screen hand over, and prints the
 * screen that shows and its buttons. See README.md for the command.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        installBillingService(new BillingServiceStandIn());
        MainScreen home = startApp();
        System.out.println("Showing: " + home.getClass().getSimpleName());
        System.out.println("Database: " + app.getDatabasePath("FTV.db") + " exists=" + app.getDatabasePath("FTV.db").exists());
        int[] buttons = {R.id.btn_schedule, R.id.btn_story, R.id.btn_parentMode, R.id.btn_setting, R.id.btn_info};
        for (int id : buttons) {
            View button = home.findViewById(id);
            System.out.println("Button: " + button.getContentDescription() + (button.isShown() ? " (shown)" : " (hidden)"));
        }
    }
}
