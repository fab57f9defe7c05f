package com.galverel.kidlauncher.util;

/**
 * Conversions to the one time unit of the app: minutes since midnight, from 0 to 1440. Stored
 * lock rows, schedule ranges and seek bar values all use it, so the value conversions between
 * them keep the number as it is.
 */
public class TimeUtils {

    public static int hoursToTimeValue(int hours) {
        return hours * 60;
    }

    public static int minutesToTimeValue(int minutes) {
        return minutes;
    }

    /**
     * Whole minutes only: the seconds of a started minute are dropped.
     */
    public static int secondsToTimeValue(int seconds) {
        return seconds / 60;
    }

    public static int toScheduleTime(int storedValue) {
        return storedValue;
    }

    public static int toStoredValue(int scheduleTime) {
        return scheduleTime;
    }

    public static int hoursToStoredValue(int hours) {
        return hoursToTimeValue(hours);
    }

    public static int hoursToMinutes(int hours) {
        return hoursToTimeValue(hours);
    }

    public static int minutesToSlot(int minutes) {
        return minutes;
    }
}
