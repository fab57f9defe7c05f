/*
 * Presents the settings screen for SettingsActivityView. onCreate fetches the analytics tracker
 * from the application, onResume tags and sends a settingsScreen view, and the action-bar home
 * item finishes the activity. onActivityResult turns a successful premium purchase result into a
 * stored premium flag. onCreate must run before onResume or any purchase result, since both use
 * the tracker.
 */
package com.galverel.kidlauncher.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.view.activity.SettingsActivityView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivityPresenter
{
    private final String TAG = this.getClass().getSimpleName();
    private SettingsActivityView view;
    private Tracker tracker;

    public SettingsActivityPresenter(SettingsActivityView view)
    {
        this.view = view;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate: ");

        tracker = ((MyApplication)view.getApplication()).getTracker();
    }

    public void onStart()
    {
        Log.d(TAG, "onStart: ");
    }

    public void onResume()
    {
        Log.d(TAG, "onResume: ");

        // The screen name is set whether or not analytics is on, so later events such as
        // premiumPurchase carry settingsScreen.
        tracker.setScreenName("settingsScreen");
        if(AnalyticsConfig.analyticsEnabled)
        {
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void onStop()
    {
        Log.d(TAG, "onStop: ");
    }

    public void onPause()
    {
        Log.d(TAG, "onPause: ");
    }

    /**
     * Only the home item is acted on, closing the activity. True is returned for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected: ");
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                view.finish();
                break;
            }
        }
        return true;
    }

    public void onDestroy()
    {
        Log.d(TAG, "onDestroy: ");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult: ");
        // Only this request code is handled. The response code, purchase data and signature extras
        // are read before resultCode is checked.
        if (requestCode == 1001)
        {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    Log.d(TAG, "onActivityResult: buy ok !");
                    // The purchase data is parsed as JSON. Only a productId equal to premium sets
                    // the premium flag and sends the premiumPurchase event. Invalid JSON or a
                    // missing productId throws JSONException, which is logged and leaves the flag
                    // unchanged.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    if(sku.equals("premium"))
                    {
                        Preferences.setPremiumState(view, true);
                        if(AnalyticsConfig.analyticsEnabled)
                        {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("inAppBilling")
                                    .setAction("premiumPurchase")
                                    .setLabel("settingsScreen")
                                    .build());
                        }
                    }
                } catch (JSONException e)
                {
                    Log.e(TAG, "onActivityResult: ", e);
                }
            }
        }
    }
}
