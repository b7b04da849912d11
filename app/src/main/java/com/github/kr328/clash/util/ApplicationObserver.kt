/*
 * Watches the app's activities and reports when the app becomes visible (its first activity
 * starts) or hidden (its last started activity stops); it also knows the activities alive now.
 */
package com.github.kr328.clash.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ApplicationObserver {
    /** Called on the main thread with true when the app becomes visible, false when hidden. */
    var visibleChanged: (Boolean) -> Unit = {}

    private var startedActivities = 0

    /** The app's activities that are created and not yet destroyed, oldest first. */
    val createdActivities: MutableList<Activity> = mutableListOf()

    /** Registered on the Application at start; counts started activities. */
    val activityObserver = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities += 1
            if (startedActivities == 1) visibleChanged(true)
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities -= 1
            if (startedActivities == 0) visibleChanged(false)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdActivities.add(activity)
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            createdActivities.remove(activity)
        }
    }
}
