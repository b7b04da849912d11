/*
 * The YAML preview dialog: a proposed edit of a profile's YAML, shown as the YAML it gives or as a
 * line diff (two tabs), with Apply (only for a preview that can be applied), Copy (the text of the
 * tab shown) and Cancel. A preview that can't be applied shows its error above the text.
 */
package com.github.kr328.clash.design.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.service.model.YamlPreview
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.nemu.clashfest.clash.alpha.R

/**
 * Shows [preview]; [onApply] runs when Apply is pressed (the dialog closes first). Returns the
 * dialog shown.
 */
fun showYamlPreviewDialog(context: Context, preview: YamlPreview, onApply: () -> Unit): AlertDialog {
    val pad = (16 * context.resources.displayMetrics.density).toInt()
    val text = TextView(context).apply {
        setTextIsSelectable(true)
        setPadding(pad, pad, pad, pad)
        textSize = 12f
        typeface = Typeface.MONOSPACE
        text = preview.proposedYaml
    }
    // Tab 0 shows the YAML after the edit, tab 1 the diff; Copy copies the one shown.
    val tabs = TabLayout(context).apply {
        addTab(newTab().setText(R.string.yaml_preview_proposed))
        addTab(newTab().setText(R.string.yaml_preview_diff))
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                text.text = if (tab.position == 0) preview.proposedYaml else preview.diff
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }
    val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        if (!preview.valid) {
            addView(TextView(context).apply {
                setPadding(pad, pad, pad, 0)
                this.text = context.getString(R.string.yaml_preview_invalid, preview.error ?: "")
            })
        }
        addView(tabs)
        addView(ScrollView(context).apply { addView(text) })
    }
    val dialog = MaterialAlertDialogBuilder(context)
        .setTitle(preview.title.ifBlank { context.getString(R.string.yaml_preview_title) })
        .setView(content)
        .setPositiveButton(R.string.yaml_preview_apply, null)
        .setNeutralButton(R.string.yaml_preview_copy, null)
        .setNegativeButton(android.R.string.cancel, null)
        .create()
    dialog.setOnShowListener {
        // The buttons get their own listeners, so Copy leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
            isEnabled = preview.valid
            setOnClickListener {
                dialog.dismiss()
                onApply()
            }
        }
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            val copied = if (tabs.selectedTabPosition == 0) preview.proposedYaml else preview.diff
            context.getSystemService(ClipboardManager::class.java)
                ?.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.yaml_preview_title), copied))
        }
    }
    dialog.show()
    return dialog
}
