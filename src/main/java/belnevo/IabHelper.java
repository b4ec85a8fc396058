/*
 * Connects to the device's in-app billing service and turns its replies into IabResult and
 * Inventory objects for callers. startSetup binds the service and stores its interface in mService
 * from the connection callback. queryInventoryAsync then reads owned product ids through that
 * stored interface on a worker thread and hands the result back through the main-thread Handler.
 * Callers should wait for setup's success report before querying, because the query uses whatever
 * mService holds at that moment. The mAsyncInProgress flag allows one query at a time: it is set
 * on the calling thread and cleared on the main thread.
 */
package belnevo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Google Play's billing service (in-app billing version 3) and reads which products the user
 * owns. When no billing service is installed, setup fails and nothing is owned.
 */
public class IabHelper {
    /**
     * Package-visible so IabResult can test success against it; any other code counts as failure.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported when no service can be bound, or when the connected service is null, declines the
     * support check or throws during it.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * A code of this helper rather than of the service, used when the inventory call throws; being
     * negative it never equals the OK code 0.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Product type sent with both service calls here, so only in-app products are checked and
     * listed.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private final Context mContext;
    /**
     * Bound to the main looper so query results reach the listener on the UI thread, whatever
     * thread did the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only by the connection callbacks; null before the service connects and again after
     * it disconnects.
     */
    private IInAppBillingService mService;
    private boolean mAsyncInProgress = false;

    /**
     * The public key would verify purchase signatures. No signature is verified here, so it is not
     * kept.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than the caller's, and it both binds the service
        // and supplies the package name.
        mContext = ctx.getApplicationContext();
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Reports to the listener once the service is bound and says whether it supports in-app
     * products, or at once when no billing service can be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A new connection for each call; a successful bind reports from onServiceConnected later,
        // not inside startSetup.
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A query started after this reaches a null service and reports the -1001 error
                // through its catch.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable so a null interface or a throwing check still ends in
                // failure; for example, an exception leaves it at 3 and the listener gets "Billing
                // v3 is not supported.".
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    Log.v("IabHelper", e.toString());
                }
                // Only code 0 counts as success; any other code from the service is passed on
                // unchanged inside the result.
                listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Setup successful.")
                        : new IabResult(response, "Billing v3 is not supported."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package limits resolution of this action to that one app's service.
        serviceIntent.setPackage("com.android.vending");
        // Checked before binding: when no matching service is listed, the short-circuit means
        // bindService is never called.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Reported synchronously, so in this case the listener runs before startSetup returns.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service for the owned products on a background thread and reports on the main
     * thread. Only one query runs at a time.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // A second call before the first has delivered its result throws instead of waiting in a
        // queue.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (refresh inventory) because another async operation is in progress.");
        }
        // Set before the thread starts and cleared only in the posted callback, so the flag covers
        // the whole query including delivery.
        mAsyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh Inventory for each query; after an error it stays empty and is still
                // delivered.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Blocking service call, which is why it runs on a separate thread.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    result = new IabResult(response, "Inventory refresh finished.");
                    ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    // Ids are added only when the code is 0 and the list is present; a non-OK code
                    // still produces a result carrying that code, with an empty inventory.
                    if (response == BILLING_RESPONSE_RESULT_OK && skus != null) {
                        for (String sku : skus) {
                            inventory.addPurchase(sku);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including the one thrown when mService is still null, becomes
                    // the -1001 code with the exception text in the message.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                // A final copy is needed because the posted Runnable can only capture final
                // locals.
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener runs, so the listener itself may start the
                        // next query without getting the in-progress exception.
                        mAsyncInProgress = false;
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }
}
