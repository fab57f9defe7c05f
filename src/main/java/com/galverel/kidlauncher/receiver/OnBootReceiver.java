/*
 * Runs when this receiver gets a broadcast. On Android 6.0 (API 23) and later, and only while safe
 * mode is on in Preferences, it calls DeviceAdminUtils to reset the password quality and then to
 * disable the lock screen. Any failure is logged and not rethrown.
 */
package com.galverel.kidlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galverel.kidlauncher.util.DeviceAdminUtils;
import com.galverel.kidlauncher.util.Preferences;

public class OnBootReceiver extends BroadcastReceiver
{
    private final String logTag= this.getClass().getSimpleName();

    public OnBootReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(logTag, this.getClass().getSimpleName()+".onReceive( "+intent.getAction()+" )");

        // Devices below API 23 do nothing here, whatever the safe mode setting is.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
        {
            if(Preferences.isSafeModeEnabled(context))
            {
                try
                {
                    // Both calls share one try, so if this one throws, disableLockScreen is
                    // skipped.
                    DeviceAdminUtils.resetPasswordQuality(context);
                    DeviceAdminUtils.disableLockScreen(context);
                }
                catch(Exception e)
                {
                    Log.e(logTag,"onReceive: ",e);
                }
            }
        }
    }
}
