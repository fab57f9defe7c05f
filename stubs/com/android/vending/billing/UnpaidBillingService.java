/*
 * Stand-in for the store's billing service (see IInAppBillingService): this user has bought
 * nothing, and no purchase can be made here.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Ignores every argument and always reports no purchases, whereas the store's service lists
     * those the user owns.
     */
    @Override
    public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return purchases;
    }

    /**
     * Always answers billing unavailable with no BUY_INTENT, whereas the store returns a buy
     * intent.
     */
    @Override
    public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buyIntent = new Bundle();
        buyIntent.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return buyIntent;
    }
}
