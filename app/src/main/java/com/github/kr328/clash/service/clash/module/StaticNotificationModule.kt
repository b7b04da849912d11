/*
 * The foreground status notification of ClashService: a "loading" one while the engine starts,
 * then one naming the profile, node and days left, reposted whenever a profile loads or a
 * selection changes and what it shows differs (the loop is StaticNotificationRefreshLoop).
 */
package com.github.kr328.clash.service.clash.module

import android.app.Service
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.nemu.clashfest.clash.alpha.R

class StaticNotificationModule(service: Service) : Module<Unit>(service) {
    /** What the notification shows. */
    val presenter = StaticNotificationPresenter(service)

    override suspend fun run() {
        StaticNotificationRefreshLoop(this).run()
    }

    companion object {
        /** The id of the status notifications' channel. */
        private const val CHANNEL_ID = "clash_status_channel_v2"

        /** Creates the status channel: low importance, no badge. */
        fun createNotificationChannel(serviceContext: Service) {
            NotificationManagerCompat.from(serviceContext).createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(serviceContext.getText(R.string.clash_service_status_channel))
                    .setShowBadge(false)
                    .build(),
            )
        }

        /** Makes [service] a foreground one showing "Loading…" in the status notification. */
        fun notifyLoadingNotification(service: Service) {
            val notification = statusBuilder(service)
                .setContentTitle(service.getText(R.string.loading))
                .build()
            service.startForegroundCompat(R.id.nf_clash_status, notification)
        }

        /** A status notification of [service]: the app's colour, ongoing, alerts once, no time. */
        internal fun statusBuilder(service: Service): NotificationCompat.Builder =
            NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo_service)
                .setColor(service.getColor(R.color.color_clash))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
    }
}
