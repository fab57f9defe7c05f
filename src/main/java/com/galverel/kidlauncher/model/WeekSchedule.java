package com.galverel.kidlauncher.model;

import android.util.Log;

import java.io.Serializable;

/**
 * to specify the allowed time for each day
 * * e.g:  friday 21:00-23:00 , saturday 15:00-21:00
 */
public class WeekSchedule extends BaseItem {
    private final String tag=getClass().getSimpleName();


    protected boolean enabled=false;
    protected DayRange monday = new DayRange();
    protected DayRange tuesday =new DayRange();
     protected DayRange wednesday=new DayRange();
     protected DayRange thursday=new DayRange();
     protected DayRange friday=new DayRange();
    protected DayRange saturday=new DayRange();
    protected DayRange sunday=new DayRange();
    protected CopyMode copyMode=CopyMode.NORMAL;
    protected boolean extended=false;


    /**
     * A range in minutes since midnight, from 0 to 1440 (24 * 60). For example, 21:00-23:00 is
     * start 1260, end 1380.
     */
    public static class DayRange implements Serializable {
        public int start = 0;
        /**
         * Every day defaults to 0-1440, so a new schedule reports isAlwaysAuthorized() true.
         */
        public int end = 1440;

        public boolean isFullDay() {
            return start == 0 && end == 1440;
        }

        public boolean isEmpty() {
            // Any range with start equal to end counts as empty, e.g. 600-600, not only 0-0.
            return start == end;
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public DayRange getMonday() {
        return monday;
    }

    public DayRange getTuesday() {
        return tuesday;
    }

    public DayRange getWednesday() {
        return wednesday;
    }

    public DayRange getThursday() {
        return thursday;
    }

    public DayRange getFriday() {
        return friday;
    }

    public DayRange getSaturday() {
        return saturday;
    }

    public DayRange getSunday() {
        return sunday;
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }


    public void setCopyMode(CopyMode copyMode) {
        this.copyMode = copyMode;
    }

    public enum CopyMode {
        NORMAL, SELECTED_FOR_COPY, SELECTED_FOR_PASTE
    }

    /**
     * True only when every day spans exactly 0-1440, the whole day allowed. The enabled flag is
     * not consulted.
     */
    public boolean isAlwaysAuthorized() {
        Log.d(tag,"isAlwaysAuthorized: ");
        return monday.isFullDay() && tuesday.isFullDay() && wednesday.isFullDay() && thursday.isFullDay() && friday.isFullDay() && saturday.isFullDay() && sunday.isFullDay();
    }

    /**
     * True only when all seven days are empty, no hour allowed. The enabled flag is not consulted.
     */
    public boolean isAlwaysLocked() {
        Log.d(tag,"isAlwaysLocked: ");
        return monday.isEmpty() && tuesday.isEmpty() && wednesday.isEmpty() && thursday.isEmpty() && friday.isEmpty() && saturday.isEmpty() && sunday.isEmpty();
    }


}
