/*
 * The request history screen: while it is open the service tracks the engine's connections into
 * the history, and the screen reads it once a second. Clear empties it after confirmation; export
 * writes the entries shown as CSV to a document the user picks.
 */
package com.github.kr328.clash

import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.design.RequestHistoryDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.RequestHistoryRepository
import com.github.kr328.clash.service.model.RequestHistorySnapshot
import com.github.kr328.clash.util.withClash
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

class RequestHistoryActivity : BaseActivity<RequestHistoryDesign>() {
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun main() {
        val design = RequestHistoryDesign(this)
        setContentDesign(design)

        withClash { startRequestHistoryTracking() }
        try {
            while (isActive) {
                val snapshot = json.decodeFromString(RequestHistorySnapshot.serializer(), withClash { queryRequestHistory() })
                design.patchEntries(snapshot.entries)

                val request = withTimeoutOrNull(1000L) { design.requests.receive() } ?: continue
                when (request) {
                    RequestHistoryDesign.Request.Clear -> if (confirmClear()) withClash { clearRequestHistory() }
                    RequestHistoryDesign.Request.Export -> export(design)
                }
            }
        } finally {
            withContext(NonCancellable) { withClash { stopRequestHistoryTracking() } }
        }
    }

    /** Writes the entries shown as CSV to a document the user creates; says so when done. */
    private suspend fun export(design: RequestHistoryDesign) {
        val csv = RequestHistoryRepository.formatRequestHistoryExport(design.adapter.entries)
        val uri = startActivityForResult(ActivityResultContracts.CreateDocument("text/csv"), "requests.csv")
            ?: return
        withContext(Dispatchers.IO) {
            contentResolver.openOutputStream(uri)!!.use { it.write(csv.toByteArray()) }
        }
        design.showToast(R.string.request_history_exported, ToastDuration.Long)
    }

    /** Asks whether to clear the history; true when the user agrees. */
    private suspend fun confirmClear(): Boolean = suspendCancellableCoroutine { cont ->
        val dialog = MaterialAlertDialogBuilder(this)
            .setMessage(R.string.request_history_clear_confirm)
            .setNegativeButton(android.R.string.cancel) { _, _ -> if (cont.isActive) cont.resume(false) }
            .setPositiveButton(R.string.request_history_clear) { _, _ -> if (cont.isActive) cont.resume(true) }
            .setOnCancelListener { if (cont.isActive) cont.resume(false) }
            .show()
        cont.invokeOnCancellation { dialog.dismiss() }
    }
}
