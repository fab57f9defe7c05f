package com.galverel.kidlauncher.model;

import java.io.Serializable;

/**
 * Base of AppLimit and WeekSchedule. position and packageName can be set here but have no getters.
 */
public class BaseItem implements Serializable {
    protected String name,label,packageName;
    protected int position;
    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    private final String tag=getClass().getSimpleName();


    public String getName() {
        return name;
    }
    public String getLabel() {
        return label;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
