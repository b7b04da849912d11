/*
 * Turns an installed package into the AppInfo row the access-control list shows.
 */
package com.github.kr328.clash.design.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.github.kr328.clash.design.model.AppInfo

/** This package's label, icon and install/update times, read through [pm]. */
fun PackageInfo.toAppInfo(pm: PackageManager): AppInfo {
    val app = applicationInfo!!
    return AppInfo(
        packageName = packageName,
        icon = app.loadIcon(pm),
        label = app.loadLabel(pm).toString(),
        installTime = firstInstallTime,
        updateDate = lastUpdateTime,
    )
}
