/*
 * Keeps home-screen speed widgets showing live upload and download figures while the service runs.
 * A single loop waits on screen on/off broadcasts, profile-loaded broadcasts and two tickers, and
 * rebuilds its select on every pass so that the current screen and widget state pick which ticker
 * is watched. `widgetsPresent` is shared state: it is refreshed before each render and `push` does
 * nothing while it is false. When the loop is cancelled, the widgets are drawn once more in the
 * stopped state with zeroed figures.
 */
package com.github.kr328.clash.service.clash.module

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.PowerManager
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.scaleTraffic
import com.github.kr328.clash.common.util.trafficString
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.widget.SpeedWidgetRenderer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import java.util.concurrent.TimeUnit

class SpeedWidgetModule(service: Service) : Module<Unit>(service) {
    private val widgetManager = AppWidgetManager.getInstance(service)
    private var widgetsPresent = false

    override suspend fun run() {
        coroutineScope {
            // If the PowerManager service is unavailable, the screen is assumed to be on.
            var interactive = service.getSystemService(PowerManager::class.java)?.isInteractive ?: true

            // Requested as conflated, so a burst of screen toggles collapses to the latest one.
            val screenToggle = receiveBroadcast(false, Channel.CONFLATED) {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
            }

            val profileLoaded = receiveBroadcast {
                addAction(Intents.ACTION_PROFILE_LOADED)
            }

            val fastTicker = ticker(TimeUnit.SECONDS.toMillis(1))
            val slowTicker = ticker(TimeUnit.SECONDS.toMillis(30))

            // Render once straight away so widgets are filled before any event or tick arrives.
            refreshWidgetsPresent()
            push(true)

            try {
                while (true) {
                    select<Unit> {
                        screenToggle.onReceive {
                            // Turning the screen off only changes the mode; no render happens
                            // until it comes back on.
                            interactive = it.action == Intent.ACTION_SCREEN_ON
                            if (interactive) {
                                refreshWidgetsPresent()
                                push(true)
                            }
                        }
                        profileLoaded.onReceive {
                            refreshWidgetsPresent()
                            push(true)
                        }
                        // Fast updates only while the screen is on and a widget exists
                        if (interactive && widgetsPresent) {
                            fastTicker.onReceive {
                                push(true)
                            }
                        } else {
                            // The slow tick only rechecks for widgets, so a newly added widget
                            // switches the next pass to the one-second ticker.
                            slowTicker.onReceive {
                                refreshWidgetsPresent()
                            }
                        }
                    }
                }
            } finally {
                // Presence is rechecked first because `push` returns early when no widget exists.
                refreshWidgetsPresent()
                push(false)
            }
        }
    }

    private fun refreshWidgetsPresent() {
        // Any failure while listing widget ids counts as no widgets.
        widgetsPresent = runCatching {
            widgetManager.getAppWidgetIds(
                ComponentName(service.packageName, "com.github.kr328.clash.SpeedWidget")
            ).isNotEmpty()
        }.getOrDefault(false)
    }

    private fun push(running: Boolean) {
        if (!widgetsPresent) return
        // When stopped, the zero snapshot makes both figures zero.
        val snapshot = if (running) Clash.queryTrafficNow() else 0L
        // High and low 32 bits of the traffic snapshot
        val txValue = snapshot ushr Int.SIZE_BITS
        // For example, 0x0000_0005_0000_0003 gives tx 5 and rx 3.
        val rxValue = snapshot and 0xFFFF_FFFFL
        val tx = txValue.scaleTraffic().trafficString()
        val rx = rxValue.scaleTraffic().trafficString()
        SpeedWidgetRenderer.renderAll(
            service,
            running,
            tx,
            rx
        )
    }
}
