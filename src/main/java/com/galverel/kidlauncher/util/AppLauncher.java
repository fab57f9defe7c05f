package com.galverel.kidlauncher.util;

import android.content.Context;
import android.content.Intent;

public class AppLauncher {

    /**
     * Starts the launch activity of the given package in a task of its own.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
