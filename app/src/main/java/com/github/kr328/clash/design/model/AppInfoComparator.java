/*
 * Compares two AppInfo objects on one property picked at construction: kind 0 compares label, 1
 * package name, 2 install time, and any other value the update date. The two chosen values are
 * handed to ComparisonsKt.compareValues for the actual result.
 */
package com.github.kr328.clash.design.model;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AppInfoComparator implements Comparator {
    // Selects the AppInfo property to compare by.
    public final int $r8$classId;

    public AppInfoComparator(int kind) {
        this.$r8$classId = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch ($r8$classId) {
            case 0:
                return ComparisonsKt.compareValues(((AppInfo) obj).label, ((AppInfo) obj2).label);
            case 1:
                return ComparisonsKt.compareValues(((AppInfo) obj).packageName, ((AppInfo) obj2).packageName);
            case 2:
                return ComparisonsKt.compareValues(((AppInfo) obj).installTime, ((AppInfo) obj2).installTime);
            // Any kind outside 0 to 2, not just 3, ends up here and compares by update date.
            default:
                return ComparisonsKt.compareValues(((AppInfo) obj).updateDate, ((AppInfo) obj2).updateDate);
        }
    }
}
