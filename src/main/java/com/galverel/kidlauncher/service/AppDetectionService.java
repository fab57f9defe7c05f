package com.galverel.kidlauncher.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.database.contract.AppsContentUris;
import com.galverel.kidlauncher.model.AppLimit;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.util.AppUtils;
import com.galverel.kidlauncher.util.TimeUtils;
import com.galverel.kidlauncher.view.activity.AppLockActivityView;
import com.galverel.klauncher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Foreground service that polls the front-most app every 200 ms and starts AppLockActivityView for
 * any package shouldBlockApp accepts. Bound clients reach it through LocalBinder.
 */
public class AppDetectionService extends Service
{
    private final String logTag= this.getClass().getSimpleName();

    /**
     * startForeground requires a non-zero id.
     */
    private final int notificationId=4567;
    private DetectionThread detectionThread;
    private LocalBinder binder;
    private boolean passwordValidated=false;
    private String unlockedPackage;
    private ArrayList<AppLimit> lockSchedules;
    private CursorLoader appLoader;
    private ArrayList<String> blockedPackages=new ArrayList<>(Arrays.asList("com.android.settings"));

    public AppDetectionService()
    {
    }

    @Override
    public void onCreate()
    {
        Log.d(logTag,"onCreate: ");
        super.onCreate();

        binder = new LocalBinder();
        lockSchedules=new ArrayList<>();

        // populate the lock schedules list
        appLoader=new CursorLoader(this, AppsContentUris.APP_LOCK_URI,null,null,null,null);

        // lockSchedules is replaced whole each time the loader delivers a cursor. Until the first
        // delivery it is empty, so no package is blocked by schedule.
        appLoader.registerListener(1, new Loader.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(Loader loader, Object data)
            {
                handleLoadComplete(loader,(Cursor)data);
            }
            public void handleLoadComplete(Loader<Cursor> loader, Cursor data)
            {
                Log.d(logTag,"onLoadComplete: \n"+ DatabaseUtils.dumpCursorToString(data));
                // The detection thread iterates lockSchedules. Here the field is only reassigned
                // to a new list, and the old list is not modified.
                lockSchedules=AppLockManager.readAppLockRows(data);
            }
        });
        appLoader.startLoading();

        // create a notification used to run the service as "foreground"
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true) // notification cannot be swiped away
                .setAutoCancel(false) // notification won't go off when user taps on it
                .setContentTitle(getResources().getString(R.string.ka_is_running_notification_title))
                .setTicker(getResources().getString(R.string.ka_is_running_notification_title));

        // start this service as forground service
        startForeground(notificationId,notificationBuilder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(logTag,"onBind: ");

        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(logTag,"onStartCommand: ");
        // With START_STICKY, onStartCommand can run more than once. A new thread is started only
        // when there is none or the previous one has ended.
        if(detectionThread==null || !detectionThread.isAlive())
        {
            // create a thread to detect the foreground application on the device
            detectionThread=new DetectionThread();
            detectionThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.d(logTag,"onDestroy: ");
        super.onDestroy();
        // Clearing running ends the loop after its current sleep. The thread is neither
        // interrupted nor joined.
        if(detectionThread!=null && detectionThread.isAlive())
        {
            // stop the detection thread
            detectionThread.running=false;
        }
        // stops the loader watching the lock rows and closes its cursor
        appLoader.reset();
        stopForeground(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(logTag,"onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        Log.d(logTag,"onLowMemory: ");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        Log.d(logTag,"onTrimMemory: ");

        super.onTrimMemory(level);
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.d(logTag,"onRebind: ");

        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        Log.d(logTag,"onTaskRemoved: ");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(logTag,"onUnbind: ");
        return super.onUnbind(intent);
    }

    /**
     * Method called to signal that the admin password has been validated for the given package
     */
    public synchronized void onCorrectPasswordValidated(String packageToUnlock)
    {
        // passwordValidated is one-shot. It keeps unlockedPackage alive through one check while
        // this app is still in front after the password screen. After that, unlockedPackage lasts
        // until some other package comes to the front.
        Log.d(logTag,"onCorrectPasswordValidated: ");
        passwordValidated=true;
        this.unlockedPackage=packageToUnlock;
    }

    /**
     * Launch the application lock activity of the app provided as param.
     * @param packageName The package of the app we want to launch the application lock activity.
     */
    public void blockApp(String packageName)
    {
        Log.d(logTag,"blockApp: "+ packageName);

        // launch AppLockActivity and block the front-most application.
        Intent i = new Intent(this, AppLockActivityView.class);
        // A Service has no activity task of its own, so NEW_TASK is needed to start an activity
        // from here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("packageName",packageName);
        startActivity(i);

        // send log for analytics
        if(AnalyticsConfig.analyticsEnabled)
        {
            Tracker tracker = ((MyApplication) getApplication()).getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("app").setAction("appLock").build());
        }
    }

    /**
     * Make sure an app needs to be blocked or not.
     * @param packageName: The package name of the app to check.
     * @return true if the app should be blocked, false otherwise.
     */
    public synchronized boolean shouldBlockApp(String packageName)
    {
        // Checks run in this order: null name, this app itself, the password unlock, the fixed
        // list, then the schedules.
        Log.d(logTag,"shouldBlockApp: ");
        // make sure package name is valid
        if(packageName==null)
        {
            Log.e(logTag,"shouldBlockApp: packageName empty !!!!!!!!!!!!!!!!!!!!");
            return false;
        }

        //allowed the installed app to be freely used and always unlocked
        if(packageName.equals(this.getPackageName()))
        {
            // reset temporary password validation.
            if(!passwordValidated)
            {
                unlockedPackage=null;
            }
            return false;
        }

        // allow access to the package unlocked using password
        if(passwordValidated)
        {
            passwordValidated=false;
        }
        // Only the unlocked package itself is let through.
        if(unlockedPackage!=null && packageName.equals(unlockedPackage))
        {
            // do not block the app
            return false;
        }
        else if(unlockedPackage!=null)
        {
            // Any other package in front ends the unlock, so going back to that app asks for the
            // password again.
            unlockedPackage=null;
        }

        // always block the packages of this list
        if(blockedPackages.contains(packageName))
        {
            return true;
        }

        // get the current day of the week
        int today= Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // get the current time in slots on the day.
        int currentTimeSlot=TimeUtils.hoursToMinutes(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))+TimeUtils.minutesToSlot(Calendar.getInstance().get(Calendar.MINUTE));

        // check the list of packages with a lock schedule and match each to the app to check
        for(AppLimit appLimit : lockSchedules)
        {
            // Only rows whose getDay equals today's Calendar.DAY_OF_WEEK value are checked.
            // That value runs from 1 for Sunday to 7 for Saturday.
            if(appLimit.getDay()==today)
            {
                if(appLimit.getPackageName().equals(packageName))
                {
                    // Blocks when currentTimeSlot lies between getStartLock and getEndLock, both
                    // ends inclusive.
                    if(appLimit.getStartLock()<=currentTimeSlot && appLimit.getEndLock()>=currentTimeSlot)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**/////////////////////////////////////////////////////////////////////////////////////////////
    // inner classes of the AppDetectionService                                                   //
    ////////////////////////////////////////////////////////////////////////////////////////////*/

    /**
     *  Local Binder class to use when binding an activity to this service.
     */
    public class LocalBinder extends Binder
    {
        /**
         * Returns the service object itself, so only clients in the same process can use it.
         */
        public AppDetectionService getService()
        {
            // Return this instance of the service so clients can call public methods
            return AppDetectionService.this;
        }
    }

    /**
     * This class is a thread in charge of detecting in the background what is the foreground app.
     * if the app is a locked app, launch the AppLockActivityView.
     */
    public class DetectionThread extends Thread
    {
        /**
         * onDestroy sets this to false to end the loop.
         */
        public volatile boolean running=true;

        @Override
        public void run()
        {
            super.run();
            while(running)
            {
                try
                {
                    Thread.sleep(200); // allow 200ms on the phone to slow down.

                    // if the foreground app should be blocked, then launch the lock activity
                    String currentForegroundPackageName= AppUtils.getForegroundAppPackage(AppDetectionService.this);
                    // A null package name gives false, so a failed lookup never launches the lock
                    // screen. While a blocked app stays in front, blockApp runs on every tick.
                    if(shouldBlockApp(currentForegroundPackageName))
                    {
                        blockApp(currentForegroundPackageName);
                    }

                    Log.d(logTag,"run: foreground packagename = "+currentForegroundPackageName);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged and the loop keeps going. Only running=false
                    // stops it.
                    Log.e(logTag,"run: ",e);
                }

            }
        }
    }
}
