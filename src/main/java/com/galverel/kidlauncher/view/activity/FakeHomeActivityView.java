package com.galverel.kidlauncher.view.activity;

import android.app.Activity;

/**
 * A second HOME activity, disabled in the manifest. AppUtils.showDefaultHomeChooser enables it for a
 * moment, so that the system clears the default home app and offers its chooser.
 */
public class FakeHomeActivityView extends Activity {
}
