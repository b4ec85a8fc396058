// Stand-in for Google Play's billing service, which can't run here. It says billing is supported and
// owns nothing, so the app stays unpaid. The device's part (the start example, the tests) binds it to
// the intent the billing helper uses.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", 0);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ownedItems());
        return purchases;
    }

    protected ArrayList<String> ownedItems() {
        return new ArrayList<>();
    }
}
