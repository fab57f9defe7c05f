package com.galverel.kidlauncher.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin component (policies in res/xml/device_admin.xml), used through
 * DeviceAdminUtils.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
