/*
 * Enum of app-list sort orders. Each constant wraps an AppInfoComparator built with its own kind
 * number, and compare forwards to that delegate, so a constant can be passed wherever a Comparator
 * of AppInfo is expected.
 */
package com.github.kr328.clash.design.model;

import java.util.Comparator;

public enum AppInfoSort implements Comparator<AppInfo> {
    Label(new AppInfoComparator(0)),
    PackageName(new AppInfoComparator(1)),
    InstallTime(new AppInfoComparator(2)),
    UpdateTime(new AppInfoComparator(3));

    public final Comparator delegate;

    AppInfoSort(Comparator comparator) {
        this.delegate = comparator;
    }

    @Override
    public final int compare(AppInfo appInfo, AppInfo appInfo1) {
        return delegate.compare(appInfo, appInfo1);
    }
}
