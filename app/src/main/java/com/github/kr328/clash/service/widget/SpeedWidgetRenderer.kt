/*
 * Draws the home-screen speed widgets: the upload and download rate as text and whether the
 * proxy runs, into every placed widget of the SpeedWidget provider.
 */
package com.github.kr328.clash.service.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.nemu.clashfest.clash.alpha.R

object SpeedWidgetRenderer {
    /** The class name of the widgets' provider. */
    const val PROVIDER = "com.github.kr328.clash.SpeedWidget"

    /** Draws [tx] and [rx] and the [running] state into every placed speed widget. */
    fun renderAll(context: Context, running: Boolean, tx: String, rx: String) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context.packageName, PROVIDER))
        if (ids.isEmpty()) return
        manager.updateAppWidget(ids, views(context, running, tx, rx))
    }

    /** One widget's views showing [tx], [rx] and the [running] state. */
    private fun views(context: Context, running: Boolean, tx: String, rx: String): RemoteViews =
        RemoteViews(context.packageName, R.layout.widget_speed).apply {
            setTextViewText(R.id.speed_widget_state, context.getText(if (running) R.string.running else R.string.main_status_stopped))
            setTextViewText(R.id.speed_widget_tx, context.getString(R.string.speed_widget_tx, tx))
            setTextViewText(R.id.speed_widget_rx, context.getString(R.string.speed_widget_rx, rx))
        }
}
