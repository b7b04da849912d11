/*
 * Component names of the app's launcher entries, in the package the app is installed under.
 */
package com.github.kr328.clash.common.constants

import android.content.ComponentName
import com.github.kr328.clash.common.Global

object Components {
    /** The main activity. */
    val MAIN_ACTIVITY: ComponentName
        get() = ComponentName(Global.application.packageName, "com.github.kr328.clash.MainActivity")

    /** The launcher alias of the main activity (disabled to hide the launcher icon). */
    val MAIN_ACTIVITY_ALIAS: ComponentName
        get() = ComponentName(Global.application.packageName, "com.github.kr328.clash.MainActivityAlias")
}
