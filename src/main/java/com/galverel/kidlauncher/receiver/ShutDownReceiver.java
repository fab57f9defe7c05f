/*
 * Runs when this receiver gets a broadcast. Only while safe mode is on in Preferences, and only
 * below Android 7.0 (API 24), it passes the stored admin password to
 * DeviceAdminUtils.setAdminPassword. Any failure is logged and not rethrown.
 */
package com.galverel.kidlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galverel.kidlauncher.util.DeviceAdminUtils;
import com.galverel.kidlauncher.util.Preferences;

public class ShutDownReceiver extends BroadcastReceiver
{
    private final String logTag= this.getClass().getSimpleName();
    public ShutDownReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(logTag,getClass().getSimpleName()+".onReceive( action: "+intent.getAction()+" )");

        if(Preferences.isSafeModeEnabled(context))
        {
            // On API 24 and later this receiver only logs the action.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
            {
                try
                {
                    // The password comes from Preferences at the moment the broadcast arrives, so
                    // it tracks the latest saved value.
                    DeviceAdminUtils.setAdminPassword(context,Preferences.getAdminPassword(context));
                }
                catch(Exception e)
                {
                    Log.e(logTag,"onReceive: ",e);
                }

            }
        }
    }
}
