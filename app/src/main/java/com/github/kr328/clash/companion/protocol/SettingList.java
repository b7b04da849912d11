/*
 * Wraps a raw list of settings and gives it value semantics: equality, hash and text form all
 * delegate to that list. Unlike ConnectionList and ProfileList it defines no toJson.
 */
package com.github.kr328.clash.companion.protocol;

import java.util.ArrayList;

/** The setting enumeration. */
public final class SettingList {
    public static final SettingList$Companion Companion = new SettingList$Companion();
    public final ArrayList<Setting> settings;

    /**
     * Keeps the caller's list reference, so later edits to it change equals and hashCode results.
     */
    public SettingList(ArrayList<Setting> settings) {
        this.settings = settings;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SettingList))
            return false;
        return this.settings.equals(((SettingList) obj).settings);
    }

    @Override
    public final int hashCode() {
        return this.settings.hashCode();
    }

    @Override
    public final String toString() {
        return "SettingList(settings=" + this.settings + ")";
    }
}
