/*
 * Holds the settings-screen logic for a SettingsFragment, with methods named after the fragment
 * lifecycle steps. onCreate binds to the in-app billing service in the com.android.vending
 * package. When that connection arrives, the owned subscriptions are checked and the premium flag
 * in Preferences is written. onPreferenceClick dispatches on the clicked preference's key to open
 * other screens, start a subscription purchase, shut the launcher down, or show the feedback and
 * share dialogs. The purchase, stop, feedback and share actions also send an analytics event when
 * AnalyticsConfig allows it. The billingService field is shared by the connection callbacks, the
 * purchase branch and onDestroy.
 */
package com.galverel.kidlauncher.settings.presenter;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.util.AppUtils;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.receiver.MyDeviceAdminReceiver;
import com.galverel.kidlauncher.view.settings.SettingsFragment;
import com.galverel.kidlauncher.view.activity.AdminPasswordChangeActivityView;
import com.galverel.kidlauncher.view.activity.AppsLockSettingsActivityView;
import com.galverel.klauncher.R;

import java.util.ArrayList;

public class SettingsPresenter {

    private final String TAG = getClass().getSimpleName();
    /**
     * The fragment whose activity supplies the Context for binding, dialogs, intents and
     * analytics; set once in the constructor.
     */
    private SettingsFragment view;
    /**
     * Set when the billing service connects and cleared on disconnect, and null before that;
     * onDestroy also uses it to decide whether to unbind.
     */
    private IInAppBillingService billingService;
    /**
     * Created in onCreate and kept so the same connection object can be passed to unbindService in
     * onDestroy.
     */
    private ServiceConnection serviceConnection;


    public SettingsPresenter(SettingsFragment view) {
        Log.d(TAG, "SettingsPresenter: ");
        this.view = view;
    }

    /**
     * Only logs the call; requestCode, resultCode and data are not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");

    }

    /**
     * Always returns null and inflates nothing.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        return null;
    }

    /**
     * Must run before a premium purchase click can work, since it starts the bind that fills
     * billingService; binding is asynchronous, so the field stays null until onServiceConnected
     * runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");


        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected: ");
                // With the reference dropped, onDestroy skips unbinding, and a later purchase
                // click lands in the NullPointerException handler.
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected: ");

                billingService = IInAppBillingService.Stub.a(service);
                try {
                    Bundle purchases = billingService.a(3, view.getActivity().getPackageName(), "subs", null);

                    // Only a response code of 0 leads to reading the owned lists; any other code
                    // leaves isPremium false, so the flag is stored as false.
                    int response = purchases.getInt("RESPONSE_CODE");
                    boolean isPremium = false;
                    if (response == 0) {

                        // The three lists are treated as parallel: index i of each describes the
                        // same purchase, which the loop below relies on.
                        ArrayList<String> ownedSkus =
                                purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList =
                                purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList =
                                purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        String continuationToken =
                                purchases.getString("INAPP_CONTINUATION_TOKEN");


                        Log.d(TAG, "onServiceConnected: " + ownedSkus);
                        Log.d(TAG, "onServiceConnected: " + purchaseDataList);
                        Log.d(TAG, "onServiceConnected: " + signatureList);

                        // A null data list returns before the flag is written, so the stored
                        // premium state keeps its earlier value.
                        if (purchaseDataList == null) {
                            Log.d(TAG, "onServiceConnected: purchase list null");
                            return;
                        }


                        // An owned "premium" subscription marks the premium state
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);
                            String sku = ownedSkus.get(i);
                            // For example, ownedSkus ["basic", "premium"] sets isPremium at i = 1
                            // and stops; an empty list or one with no "premium" entry leaves it
                            // false.
                            if (sku.equals("premium")) {
                                isPremium = true;
                                break;
                            }
                        }
                    }
                    // Reached both after a successful read and after a nonzero response code, so a
                    // subscription that is no longer owned clears a premium state stored earlier.
                    if (isPremium) {
                        Preferences.setPremiumState(view.getActivity(), true);
                    } else {
                        Preferences.setPremiumState(view.getActivity(), false);
                    }

                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException: ", e);
                } catch (Exception e) {
                    // Any other failure, such as signatureList being shorter than
                    // purchaseDataList, is logged and the premium state is left unchanged.
                    Log.e(TAG, "Exception: ", e);
                }

            }
        };
        // setPackage makes the intent explicit and limits the bind to the com.android.vending
        // package; Android rejects implicit intents for bindService from API 21 on.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // serviceConnection, not from this call.
        view.getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");


        // On API 24 and later the safe-mode preference is taken off the screen; the purchase
        // preference is removed on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.getPreferenceScreen().removePreference(view.safeModePreference);
        }
        view.getPreferenceScreen().removePreference(view.purchasePremiumPreference);
    }

    public boolean onPreferenceClick(Preference preference) {
        Log.d(TAG, "onPreferenceClick: ");
        // Keys are compared with string resources in order and the first match wins; a key that
        // matches none falls through to return false.
        if (preference.getKey().equals(view.getString(R.string.change_admin_password_preference_key))) {
            Intent changeAdminPasswordIntent = new Intent(view.getActivity(), AdminPasswordChangeActivityView.class);
            view.startActivity(changeAdminPasswordIntent);

        } else if (preference.getKey().equals(view.getString(R.string.configure_apps_lock_preference_key))) {
            Intent configureAppsLockIntent = new Intent(view.getActivity(), AppsLockSettingsActivityView.class);
            view.startActivity(configureAppsLockIntent);

        } else if (preference.getKey().equals(view.getString(R.string.purchase_premium_preference_key))) {

            if (AnalyticsConfig.analyticsEnabled) {
                Tracker t = ((MyApplication) view.getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("inAppBilling")
                        .setAction("premiumPurchaseClick")
                        .setLabel("settingsScreen")
                        .build());
            }

            try {

                // The returned Bundle's BUY_INTENT entry is the PendingIntent whose sender is
                // launched; 1001 is the request code the activity gets back with the result.
                Bundle buyIntentBundle = billingService.a(3, view.getActivity().getPackageName(), "premium", "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                view.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "onPreferenceClick: ", e);
                Toast.makeText(view.getActivity(), R.string.error_occurred_toast_message, Toast.LENGTH_LONG).show();
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "onPreferenceClick: ", e);
                Toast.makeText(view.getActivity(), R.string.error_occurred_toast_message, Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                Log.e(TAG, "onPreferenceClick: ", e);
                Toast.makeText(view.getActivity(), R.string.error_occurred_toast_message, Toast.LENGTH_LONG).show();
            }


        } else if (preference.getKey().equals(view.getString(R.string.stop_app_preference_key))) {

            if (AnalyticsConfig.analyticsEnabled) {
                Tracker t = ((MyApplication) view.getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("settings")
                        .setAction("closeKAClick")
                        .setLabel("settingsScreen")
                        .build());
            }


            // The device-admin grant for MyDeviceAdminReceiver is revoked only if it is active;
            // then the app-detection service is stopped and the user is asked to pick a default
            // home app.
            DevicePolicyManager dpm = (DevicePolicyManager) view.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName compName = new ComponentName(view.getActivity(), MyDeviceAdminReceiver.class);
            if (dpm.isAdminActive(compName)) {
                dpm.removeActiveAdmin(compName);
            }
            AppUtils.stopAppDetectionService(view.getActivity());
            AppUtils.showDefaultHomeChooser(view.getActivity());

        } else if (preference.getKey().equals(view.getString(R.string.feedback_preference_key))) {

            // Cancelable confirmation dialog: only the positive button opens the store listing and
            // sends the event, while the negative button just closes the dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getActivity())
                    .setCancelable(true)
                    .setMessage(view.getString(R.string.feedback_dialog_message))
                    .setPositiveButton(view.getString(R.string.feedback_dialog_positive_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String appPackageName = view.getActivity().getPackageName();

                            try {
                                // The market: URI needs an installed app that handles it; without
                                // one, ActivityNotFoundException switches to the web listing URL.
                                view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                            // The event is sent after the listing opens, so it is counted whether
                            // the market URI or the web fallback was used.
                            if (AnalyticsConfig.analyticsEnabled) {
                                Tracker t = ((MyApplication) view.getActivity().getApplication()).getTracker();
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("settings")
                                        .setAction("feedbackClick")
                                        .setLabel("settingsScreen")
                                        .build());
                            }
                        }
                    })
                    .setNegativeButton(view.getString(R.string.feedback_dialog_negative_button_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.create().show();

        } else if (preference.getKey().equals(view.getString(R.string.share_preference_key))) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getActivity())
                    .setCancelable(true)
                    .setMessage(view.getString(R.string.share_dialog_message))
                    .setPositiveButton(view.getString(R.string.share_dialog_positive_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String appPackageName = view.getActivity().getPackageName();

                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            // The shared text is the app name, a colon and a newline, then the
                            // store URL ending in this app's package name.
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, view.getString(R.string.app_name) + ":\n" + "https://play.google.com/store/apps/details?id=" + appPackageName);
                            // The chooser has an empty title and lets the user pick which app
                            // receives the plain-text share.
                            view.startActivity(Intent.createChooser(sharingIntent, ""));

                            if (AnalyticsConfig.analyticsEnabled) {
                                Tracker t = ((MyApplication) view.getActivity().getApplication()).getTracker();
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("settings")
                                        .setAction("shareKAClick")
                                        .setLabel("settingsScreen")
                                        .build());
                            }
                        }
                    })
                    .setNegativeButton(view.getString(R.string.share_dialog_negative_button_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.create().show();


        }

        // Every branch ends here, so the method returns false for each key, whether it matched or
        // not.
        return false;
    }

    /**
     * onStart, onResume, onStop and onPause only log; none of them touches the billing connection.
     */
    public void onStart() {
        Log.d(TAG, "onStart: ");
    }

    public void onResume() {
        Log.d(TAG, "onResume: ");
    }

    public void onStop() {
        Log.d(TAG, "onStop: ");
    }

    public void onPause() {
        Log.d(TAG, "onPause: ");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Unbinds only while billingService is set, that is between onServiceConnected and
        // onServiceDisconnected; the view's activity must still be attached at this point.
        if (billingService != null) {
            view.getActivity().unbindService(serviceConnection);
        }
    }


    /**
     * Does nothing; the billing connection is released in onDestroy.
     */
    public void onDetach() {
    }

}
