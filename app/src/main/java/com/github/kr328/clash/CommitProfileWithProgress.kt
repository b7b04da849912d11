/*
 * Commits a profile (fetch, check and move into place by the service) while a modal progress
 * dialog shows; the dialog closes however the commit ends, and a failure reaches the caller.
 */
package com.github.kr328.clash

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.util.withProfile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Commits profile [uuid] with a progress dialog on this context. */
suspend fun Context.commitProfileWithProgress(uuid: UUID) {
    withModelProgressBar(this) {
        withProfile { commit(uuid) }
    }
}

/** Runs [block] while a modal dialog with an indeterminate progress bar shows on [context]. */
private suspend fun <T> withModelProgressBar(context: Context, block: suspend () -> T): T {
    val dialog: AlertDialog = withContext(Dispatchers.Main) {
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.profile_commit_progress)
            .setView(ProgressBar(context).apply { isIndeterminate = true; setPadding(padding, padding, padding, padding) })
            .setCancelable(false)
            .show()
    }
    try {
        return block()
    } finally {
        withContext(Dispatchers.Main) { dialog.dismiss() }
    }
}
