/*
 * Shows an alert when committing an imported profile fails, offering to open that profile's editor
 * by UUID.
 */
package com.github.kr328.clash

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch

import java.util.UUID

internal class ImportCommitFailureDialog(
    private val actions: MainProfileActions,
    private val e: Exception,
    private val uuid: UUID,
) {
    fun show() {
        // Falls back to the exception's class name when its message is null or only whitespace.
        val raw = e.message?.trim().orEmpty().ifBlank { e.javaClass.simpleName }
        // Caps the text at 6000 characters, e.g. a 7000-character message shows its first 6000
        // plus an ellipsis.
        val message = if (raw.length > 6000) raw.take(6000) + "…" else raw
        MaterialAlertDialogBuilder(actions.activity.themedContext)
            .setTitle(actions.activity.getString(R.string.import_failed_title))
            .setMessage(message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(actions.activity.getString(R.string.import_failed_open_editor)) { _, _ ->
                actions.activity.launch {
                    // The button callback is not suspending, so the editor opens in a launched
                    // coroutine.
                    actions.activity.openEditor(uuid)
                }
            }
            .show()
    }
}
