/*
 * Defines the two kinds of usage limit and picks APP_CONFIGURATION_NUMBER_LIMITATION as the
 * default kind.
 */
package com.galverel.kidlauncher.application;

public class LimitationConfig {

    public static final LimitationType DEFAULT_LIMITATION = LimitationType.APP_CONFIGURATION_NUMBER_LIMITATION;

    public enum LimitationType {
        TIME_SLOT_LIMITATION,
        APP_CONFIGURATION_NUMBER_LIMITATION

    }
}
