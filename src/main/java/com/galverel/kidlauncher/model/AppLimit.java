package com.galverel.kidlauncher.model;

/**
 * The time fields are plain ints and no unit is fixed here.
 */
public class AppLimit extends BaseItem {

    protected int dailyLimit;
    protected int usedTime;
    /**
     * Set on its own. Nothing here keeps it consistent with dailyLimit, usedTime or extraTime.
     */
    protected int remainingTime;
    protected int extraTime;

    /**
     * BaseItem's tag is private, so this class keeps its own copy.
     */
    private final String tag=getClass().getSimpleName();

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public int getExtraTime() {
        return extraTime;
    }

    public void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setExtraTime(int extraTime) {
        this.extraTime = extraTime;
    }
}
