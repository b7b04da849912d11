/*
 * What the status notification shows while the engine runs: the active profile's name as its
 * title, the node its first selectable group uses, and the days left of the profile's
 * subscription. getSnapshot reads them afresh and returns them as one string, so the notification
 * loop can tell whether anything changed.
 */
package com.github.kr328.clash.service.clash.module

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.store.ServiceStore
import com.nemu.clashfest.clash.alpha.R
import java.util.concurrent.TimeUnit

class StaticNotificationPresenter(
    /** The service the notification belongs to. */
    val service: Service,
) {
    /** The active profile's name, as last read. */
    var profileName: CharSequence? = null
        private set

    /** The node the first selectable group uses, as last read; null when there is none. */
    var currentNode: CharSequence? = null
        private set

    /** Whole days until the subscription expires, as last read; null without an expiry. */
    var daysLeft: Number? = null
        private set

    /** Reads profile, node and days left again; returns them joined, or null with no profile. */
    suspend fun getSnapshot(): String? {
        val uuid = ServiceStore(service).activeProfile ?: return null
        val imported = ImportedDao().queryByUUID(uuid) ?: return null

        profileName = imported.name
        currentNode = runCatching {
            Clash.queryGroupNames(true).firstOrNull()?.let { Clash.queryGroup(it, ProxySort.Default).now }
        }.getOrNull()?.takeIf { it.isNotEmpty() }
        daysLeft = imported.expire.takeIf { it > 0 }?.let {
            // The expiry is in epoch milliseconds; a past one counts as none left.
            (it - System.currentTimeMillis()).coerceAtLeast(0) / TimeUnit.DAYS.toMillis(1)
        }

        return "$profileName|$currentNode|$daysLeft"
    }

    /** A status notification titled with the profile's name that opens the app when tapped. */
    fun newBuilder(): NotificationCompat.Builder {
        val launch = service.packageManager.getLaunchIntentForPackage(service.packageName)
            ?: Intent().setPackage(service.packageName)
        return StaticNotificationModule.statusBuilder(service)
            .setContentTitle(profileName)
            .setContentIntent(
                PendingIntent.getActivity(service, R.id.nf_clash_status, launch, PendingIntent.FLAG_IMMUTABLE),
            )
    }
}
