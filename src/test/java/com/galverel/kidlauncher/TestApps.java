package com.galverel.kidlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** Installs ordinary apps in the host's package manager and runs the main looper. */
public class TestApps {

    /** Installs an app with one activity, pkg.MainActivity, that answers the given category. */
    public static ComponentName install(String packageName, CharSequence label, String category) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF000000 | label.hashCode());
        packageManager.setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(main, filter);
        return main;
    }

    public static ComponentName install(String packageName, CharSequence label) {
        return install(packageName, label, Intent.CATEGORY_LAUNCHER);
    }

    /** A label in bold, as an app's styled label reads. */
    public static CharSequence styled(String label) {
        SpannableString styled = new SpannableString(label);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        return styled;
    }

    /** Three apps whose labels sort only when case is ignored, one of them styled, and the system settings, which no list shows. */
    public static void installListAndSettings() {
        install("com.example.paint", styled("paint"));
        install("com.example.abc", "Alphabet");
        install("com.example.zoo", "Zoo");
        install("com.android.settings", "Settings");
    }

    /** Runs the main looper and its clock (Picasso batches its results after 200 ms) until check holds, 5 s at most. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (check.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The texts of the given TextView in each shown row of a list. */
    public static List<String> names(RecyclerView list, int textViewId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return names;
    }

    /** The class names of the services started since the last call. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** The activities started since the last call, oldest first. */
    public static List<Intent> startedActivities() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }
}
