/*
 * Plain holder that pairs a display name, an icon drawable and a package name. The constructor
 * sets all three, getters read them back, and toString renders them for logging.
 */
package com.fenvirel.nmtaxi.utils;

import android.graphics.drawable.Drawable;

public class AppList {
    private String pakageName;
    private String name;
    Drawable icon;

    /**
     * The arguments come in name, icon, package order, which differs from the field order, so the
     * package name must be passed last.
     */
    public AppList(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.pakageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPakageName() {
        return pakageName;
    }

    @Override
    public String toString() {
        return "AppList{" +
                "name='" + name + '\'' +
                ", pakageName='" + pakageName + '\'' +
                ", icon=" + icon +
                '}';
    }
}
