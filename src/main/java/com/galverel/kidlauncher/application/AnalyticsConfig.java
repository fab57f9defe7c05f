/*
 * Global on/off switch checked before each analytics event the settings presenter sends.
 */
package com.galverel.kidlauncher.application;

public class AnalyticsConfig {
    public static boolean analyticsEnabled = true;
}
