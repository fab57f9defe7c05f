/*
 * Application subclass that sets up two crash handlers when the process starts and hands out one
 * shared analytics tracker. onCreate installs the restarting crash screen, pointed at
 * MainActivityView, then starts ACRA with the @ReportsCrashes settings on this class.
 */
package com.galverel.kidlauncher.application;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.klauncher.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public class MyApplication extends Application {
    private final String TAG = getClass().getSimpleName();
    private Tracker tracker;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
        CustomActivityOnCrash.install(this);

        CustomActivityOnCrash.setRestartActivityClass(MainActivityView.class);
        ACRA.init(this);
    }

    /**
     * Builds the tracker from R.xml.global_tracker on the first call and returns that same
     * instance afterwards; synchronized so concurrent first calls cannot create two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
