/*
 * Serves as the home screen. It opens the list screen in schedule or story mode, toggles parent
 * mode, opens the settings and info dialogs, keeps the app full screen, asks for runtime
 * permissions and checks for a premium purchase. Parent mode lives in the shared
 * Utils.isParentGateOn flag. A tap on its button turns the flag off, and in this class only
 * callbackToActivity turns it on. Billing runs asynchronously: setup, then receiver registration,
 * then an inventory query whose listener records the purchase in Utils and the database. Purchase
 * broadcasts repeat the query, and onStop unregisters the receiver.
 */
package com.telvolin.visualscheduleandstorymaker.Screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import belnevo.IabBroadcastReceiver;
import belnevo.IabHelper;
import belnevo.IabResult;
import belnevo.Inventory;

import com.telvolin.visualscheduleandstorymaker.Activity.ListActivity;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Dialog.GrowUpDialog;
import com.telvolin.visualscheduleandstorymaker.Dialog.SettingDialog;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Interface.Callback;
import com.telvolin.visualscheduleandstorymaker.R;

public class MainScreen extends AppCompatActivity implements View.OnClickListener, Callback, IabBroadcastReceiver.IabBroadcastListener {

    private ImageButton btn_parentMode;
    /**
     * onResume requests all four together whenever hasPermissions reports any of them missing.
     */
    private static String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * Sticky immersive mode: the bars come back only on an edge swipe and then hide again. It is
     * applied on resume and whenever the window regains focus.
     */
    final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Read once per instance and compared with KITKAT before any immersive flag is used.
     */
    private int currentApiVersion = Build.VERSION.SDK_INT;

    // Google Billing

    private IabHelper mHelper;
    /**
     * Set by the inventory listener, and true only when the purchase under ITEM_SKU is owned.
     */
    private boolean mIsPremium = false;
    private static final String ITEM_SKU = "vs.sm.pro";
    private boolean isPaid = false;
    /**
     * Registered only after billing setup succeeds, so it may still be null when onStop
     * unregisters it.
     */
    private IabBroadcastReceiver mBroadcastReceiver;
    private Database database;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to landscape; from 26 on this code requests no
        // orientation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        database = new Database(this);
        // The database is created and closed here; the inventory listener later calls update_Paid
        // on the same object.
        database.createDatabase();
        database.close();
        ImageButton btn_schedule = (ImageButton) findViewById(R.id.btn_schedule);
        ImageButton btn_story = (ImageButton) findViewById(R.id.btn_story);
        btn_parentMode = (ImageButton) findViewById(R.id.btn_parentMode);
        ImageButton settingButton = (ImageButton) findViewById(R.id.btn_setting);
        ImageButton infoButton = (ImageButton) findViewById(R.id.btn_info);

        btn_schedule.setOnClickListener(this);
        btn_story.setOnClickListener(this);
        btn_parentMode.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        // Billing starts after the views exist, and its results arrive later through callbacks.
        Google_Billing();
    }

    @Override
    public void onClick(View view) {
        // Each tap first plays the tick sound through the shared player, then branches on the view
        // id.
        AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
        AudioPlayHelper.player.start();
        Intent intent_start;
        switch (view.getId()) {
            case R.id.btn_schedule:
                intent_start = new Intent(MainScreen.this, ListActivity.class);
                // Both list buttons open the same ListActivity; only the schedule_category extra,
                // "schedule" or "story", differs.
                intent_start.putExtra("schedule_category","schedule");
                startActivity(intent_start);
                break;
            case R.id.btn_story:
                intent_start = new Intent(MainScreen.this, ListActivity.class);
                intent_start.putExtra("schedule_category","story");
                startActivity(intent_start);
                break;
            case R.id.btn_parentMode:
                // When parent mode is off, a tap opens the GrowUpDialog instead of switching it
                // on. When it is on, a tap switches it off at once and resets the icon.
                if (!Utils.isParentGateOn) {
                    GrowUpDialog growUpDialog = new GrowUpDialog(MainScreen.this, "ParentMode");
                    growUpDialog.setCanceledOnTouchOutside(true);
                    growUpDialog.show();
                    break;
                } else {
                    Utils.isParentGateOn = false;
                    btn_parentMode.setBackground(getResources().getDrawable(R.mipmap.parent_mode));
                    Snackbar.make(findViewById(R.id.constraint_container), "Parent Mode Off", Snackbar.LENGTH_LONG).show();
                    break;
                }

            case R.id.btn_setting:
                //******************** Grow up dialog will be called **************************//
                GrowUpDialog growUpDialog = new GrowUpDialog(MainScreen.this, "SettingMode");
                growUpDialog.setCanceledOnTouchOutside(true);
                growUpDialog.show();
                break;
            case R.id.btn_info:
                //******************** Grow up dialog will be called **************************//
                GrowUpDialog growUpDialog_Info = new GrowUpDialog(MainScreen.this, "InfoMode");
                growUpDialog_Info.setCanceledOnTouchOutside(true);
                growUpDialog_Info.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request repeats on every resume for as long as any of the four permissions is
        // denied.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        // The icon is redrawn from the shared flag, so a change made on another screen shows on
        // return.
        if (!Utils.isParentGateOn) {
            btn_parentMode.setBackground(getResources().getDrawable(R.mipmap.parent_mode));
        } else {
            btn_parentMode.setBackground(getResources().getDrawable(R.mipmap.play_mode));
        }
        // Sets plain immersive mode first; on KitKat and later the block below overwrites it with
        // the sticky flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the fullscreen bit drops, for example because the user revealed
                            // the bars, the sticky flags are applied again right away.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }
    }

    /**
     * Returns false at the first non-null permission that is not granted, and skips null entries.
     * Before API 23, or with a null context or array, it returns true without checking. Example:
     * with only CAMERA denied, the loop reaches CAMERA and returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (permission != null && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void callbackToActivity() {
        // Within this class this is the only place that sets parent mode on; the button switches
        // to the play mode image.
        Utils.isParentGateOn = true;
        btn_parentMode.setBackground(getResources().getDrawable(R.mipmap.play_mode));
        Snackbar.make(findViewById(R.id.constraint_container), "Parent Mode On", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void callbackToActivity_Setting() {
        // Because the dialog is not cancelable, a back press or a tap outside does not dismiss it.
        SettingDialog settingDialog = new SettingDialog(MainScreen.this);
        settingDialog.setCancelable(false);
        settingDialog.show();
    }

    private void Google_Billing() {
        String base = Utils.baseId;
        mHelper = new IabHelper(this, base);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails, nothing else runs: no receiver is registered and no inventory is
                // queried, so premium stays false.
                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(MainScreen.this);
                // This activity is the receiver's listener, and its receivedBroadcast repeats the
                // inventory query.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    // Uses mGotInventoryListener, which is assigned right after startSetup
                    // returns. If another async call is running, this query is silently skipped.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                }
            }
        });


        // Listener that's called when we finish querying the items and subscriptions we own
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                try {
                    // Any exception here, such as a null inventory, is swallowed and leaves every
                    // flag unchanged.
                    mIsPremium = inventory.hasPurchase(ITEM_SKU);

                    // A found purchase clears Utils.show_Billing for all screens and records the
                    // paid state through database.update_Paid.
                    if (mIsPremium) {
                        isPaid = true;
                        Utils.show_Billing = false;
                        database.update_Paid();
                    }
                } catch (Exception ignored) {

                }
            }

        };
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    void complain(String message) {
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    public void receivedBroadcast() {

        try {
            // Runs the same query with the same listener as after setup. If another async billing
            // call is running, the user sees the complain dialog.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Whenever the window regains focus, the sticky immersive flags are applied again.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example after a
            // failed setup. The exception is ignored so super.onStop still runs.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ignored) {

        }
        super.onStop();
    }
}
