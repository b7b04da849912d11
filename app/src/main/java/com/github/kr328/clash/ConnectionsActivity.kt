/*
 * The connections screen: reads the engine's open connections once a second while it is open;
 * closes one on request, or all after confirmation and then says how many were closed; opens the
 * logs and the request history.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.ConnectionsSnapshot
import com.github.kr328.clash.design.ConnectionsDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withClash
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

class ConnectionsActivity : BaseActivity<ConnectionsDesign>() {
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun main() {
        val design = ConnectionsDesign(this)
        setContentDesign(design)

        while (isActive) {
            design.patchSnapshot(querySnapshot())

            val request = withTimeoutOrNull(1000L) { design.requests.receive() } ?: continue
            when (request) {
                ConnectionsDesign.Request.CloseAll -> if (confirmCloseAll()) {
                    val closed = withClash { closeAllConnections() }
                    design.showToast(
                        resources.getQuantityString(R.plurals.connections_closed, closed, closed),
                        ToastDuration.Long,
                    )
                }
                is ConnectionsDesign.Request.Close -> withClash { closeConnection(request.id) }
                ConnectionsDesign.Request.OpenLogs -> startActivity(LogsActivity::class.intent)
                ConnectionsDesign.Request.OpenRequestHistory -> startActivity(RequestHistoryActivity::class.intent)
            }
        }
    }

    /** The engine's open connections and totals now. */
    private suspend fun querySnapshot(): ConnectionsSnapshot =
        json.decodeFromString(ConnectionsSnapshot.serializer(), withClash { queryConnectionsSnapshot() })

    /** Asks whether to close every connection; true when the user agrees. */
    private suspend fun confirmCloseAll(): Boolean = suspendCancellableCoroutine { cont ->
        val dialog = MaterialAlertDialogBuilder(this)
            .setMessage(R.string.connections_close_all_confirm)
            .setNegativeButton(android.R.string.cancel) { _, _ -> if (cont.isActive) cont.resume(false) }
            .setPositiveButton(R.string.connections_close_all) { _, _ -> if (cont.isActive) cont.resume(true) }
            .setOnCancelListener { if (cont.isActive) cont.resume(false) }
            .show()
        cont.invokeOnCancellation { dialog.dismiss() }
    }
}
