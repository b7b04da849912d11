/*
 * Builds and shows a dialog whose body is selectable, monospaced and scrollable, created from the
 * activity's themed context.
 */
package com.github.kr328.clash

import android.graphics.Typeface
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Read-only monospace text dialog showing a YAML body under a title.
 */
internal class ProxyYamlDialog(
    private val actions: MainProfileActions,
    private val title: String,
    private val body: String,
) {
    fun show(): AlertDialog {
        val ctx = actions.activity.themedContext
        // Converts 16 dp to pixels, so at density 2.0 each side gets 32 px of padding.
        val pad = (16 * actions.activity.resources.displayMetrics.density).toInt()
        // Wrapping the text in a ScrollView lets long bodies scroll instead of being cut off.
        val scroll = ScrollView(ctx)
        val text = TextView(ctx).apply {
            text = body
            setTextIsSelectable(true)
            setPadding(pad, pad, pad, pad)
            textSize = 12f
            typeface = Typeface.MONOSPACE
        }
        scroll.addView(text)
        return MaterialAlertDialogBuilder(ctx)
            .setTitle(title)
            .setView(scroll)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
