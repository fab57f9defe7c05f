/*
 * Holds the fields the stored items share, a name, label, package name, list position, version
 * code and version name, with plain accessors and no checks on any value. It implements
 * Serializable, so AppLimit and WeekSchedule instances carry these fields when serialized;
 * versionCode and versionName can be set but have no getter here.
 */
package com.galverel.kidlauncher.model;

import java.io.Serializable;

/**
 * Base of AppLimit and WeekSchedule. position can be set here but has no getter.
 */
public class BaseItem implements Serializable {
    protected String name,label,packageName;
    protected int position;
    protected int versionCode;
    protected String versionName;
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
    public String getPackageName() {
        return packageName;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
