/*
 * One installed app as the access-control list shows it: package name, icon, label and the times
 * it was installed and last updated (the list can sort by each).
 */
package com.github.kr328.clash.design.model

import android.graphics.drawable.Drawable

data class AppInfo(
    @JvmField val packageName: String,
    @JvmField val icon: Drawable,
    @JvmField val label: String,
    @JvmField val installTime: Long,
    @JvmField val updateDate: Long,
)
