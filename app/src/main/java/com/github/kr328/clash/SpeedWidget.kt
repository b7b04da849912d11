/*
 * The home-screen speed widget's provider. While the proxy runs, ClashService's SpeedWidgetModule
 * keeps the widgets current; when the system asks for an update while it is stopped, the widgets
 * show the stopped state with zero rates.
 */
package com.github.kr328.clash

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.github.kr328.clash.common.util.trafficString
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.service.widget.SpeedWidgetRenderer

class SpeedWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        if (StatusClient(context, false).statusSnapshot().serviceRunning) return
        val zero = 0L.trafficString()
        SpeedWidgetRenderer.renderAll(context, false, zero, zero)
    }
}
