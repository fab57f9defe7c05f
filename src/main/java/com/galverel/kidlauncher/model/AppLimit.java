package com.galverel.kidlauncher.model;

/**
 * One stored lock row of a package: its day (Calendar's 1 for Sunday to 7 for Saturday) and the
 * locked range from startLock to endLock, in minutes since midnight.
 */
public class AppLimit extends BaseItem {

    protected int startLock;
    protected int endLock;
    /**
     * Set on its own. Nothing here keeps it consistent with startLock, endLock or day.
     */
    protected int remainingTime;
    protected int day;

    /**
     * BaseItem's tag is private, so this class keeps its own copy.
     */
    private final String tag=getClass().getSimpleName();

    public int getStartLock() {
        return startLock;
    }

    public int getEndLock() {
        return endLock;
    }

    public int getDay() {
        return day;
    }

    public void setStartLock(int startLock) {
        this.startLock = startLock;
    }

    public void setEndLock(int endLock) {
        this.endLock = endLock;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
