/*
 * The confirmation the routing screens show before they write a profile: the YAML (or the diff)
 * a change would write, in a scrolling monospace body, with Apply and Cancel.
 */
package com.github.kr328.clash

import android.content.Context
import android.graphics.Typeface
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Shows [text] under [title] and waits for Apply (true) or Cancel/dismiss (false). */
internal suspend fun Context.confirmYamlPreview(title: CharSequence, text: String): Boolean =
    suspendCancellableCoroutine { cont ->
        val pad = (16 * resources.displayMetrics.density).toInt()
        val body = ScrollView(this).apply {
            addView(TextView(context).apply {
                this.text = text
                setTextIsSelectable(true)
                setPadding(pad, pad, pad, pad)
                textSize = 12f
                typeface = Typeface.MONOSPACE
            })
        }
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setView(body)
            .setPositiveButton(R.string.rules_hub_apply) { _, _ -> if (cont.isActive) cont.resume(true) }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (cont.isActive) cont.resume(false) }
            .show()
        cont.invokeOnCancellation { dialog.dismiss() }
    }
