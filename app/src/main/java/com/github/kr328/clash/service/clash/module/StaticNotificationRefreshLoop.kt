/*
 * Rebuilds the foreground status notification when a profile loads or the proxy selection changes.
 * Each event only wakes the loop. The presenter's snapshot is compared with the previous one, and
 * the notification is reposted only when the snapshot differs.
 */
package com.github.kr328.clash.service.clash.module

import com.github.kr328.clash.common.constants.Intents
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.selects.select

class StaticNotificationRefreshLoop(private val module: StaticNotificationModule) {
    suspend fun run() {
        val profileLoaded = module.receiveBroadcast {
            addAction(Intents.ACTION_PROFILE_LOADED)
        }
        val proxySelectionChanged = module.receiveBroadcast {
            addAction(Intents.ACTION_PROXY_SELECTION_CHANGED)
        }

        // Starts as null, so the first non-null snapshot always causes a rebuild.
        var lastSnapshot: String? = null

        while (true) {
            select<Unit> {
                // The handlers are empty because either event only triggers the snapshot check
                // below.
                profileLoaded.onReceive { }
                proxySelectionChanged.onReceive { }
            }

            val snapshot = module.presenter.getSnapshot()

            // Only rebuild the notification when the presenter state changed
            if (snapshot != lastSnapshot) {
                val curr = module.presenter

                val newNotification = curr.newBuilder()
                    .setContentText(curr.currentNode ?: module.service.getText(R.string.running))
                    .setSubText(curr.daysLeft?.toInt()?.let {
                        curr.service.resources.getQuantityString(
                            R.plurals.notification_days_left, it, it
                        )
                    }).build()

                // Reusing the same notification id replaces the notification already shown.
                module.service.startForegroundCompat(R.id.nf_clash_status, newNotification)

                lastSnapshot = snapshot
            }
        }
    }
}
