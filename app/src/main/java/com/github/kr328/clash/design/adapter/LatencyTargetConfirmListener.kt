/*
 * Confirm-button handler for the latency target dialog. It turns the typed text into a URL. If the
 * text is invalid, it shows an error on the input layout and leaves the dialog open. Otherwise it
 * stores the input on the picker's adapter, closes the dialog and passes the URL on.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.nemu.clashfest.clash.alpha.R

import java.net.URI

internal class LatencyTargetConfirmListener(
    private val context: Context,
    private val dialog: AlertDialog,
    private val picker: ProxyPickerSheet,
    private val callback: (String) -> Any?,
    private val text: TextInputEditText,
    private val layout: TextInputLayout,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val input = text.text?.toString().orEmpty().trim()
        // https is assumed when no scheme is given; the host must contain a dot
        val url =
            if (input.isEmpty()) {
                null
            } else {
                val withScheme =
                    if (!input.startsWith("http://") && !input.startsWith("https://")) "https://$input" else input
                val host = runCatching { URI(withScheme).host }.getOrNull()
                if (host == null || host.isBlank() || !host.contains('.')) null else withScheme
            }
        if (url == null) {
            layout.error = context.getString(R.string.latency_target_invalid)
            return
        }
        // remember the trimmed input; only reached for a value that validated
        picker.adapter.lastLatencyTarget =
            text.text?.toString()?.trim().orEmpty()
        dialog.dismiss()
        callback(url)
    }
}
