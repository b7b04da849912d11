/*
 * A node picked by the user (moved out of the library-named kotlin/text/RegexKt).
 * applyUserProxySelection patches
 * the selector first and only then stores the choice, calling
 * closeConnectionsAfterUserProxySwitchIfEnabled before it emits a change; that closes the open
 * connections unless the user keeps them on the old proxy.
 */
package com.github.kr328.clash.util

import android.content.Context
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.sendConnectionsChanged
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

/** Switches [group] to [name] in the engine and keeps the choice; false when the engine refused it. */
suspend fun applyUserProxySelection(
    context: Context,
    uuid: UUID,
    group: String,
    name: String,
    local: Boolean,
    showToast: suspend (String, ToastDuration) -> Unit,
): Boolean {
    // The core selector is patched first, and on failure nothing is stored or closed and
    // the caller gets false.
    val patched = withClash { patchSelector(group, name) }
    if (!patched) {
        return false
    }
    // Only after a successful patch are the last group and the per-profile selection
    // persisted, so stored state never names a selection the core rejected.
    UiStore(context).proxyLastGroup = group
    withProfile { rememberProxySelection(uuid, group, name) }
    // Runs before the change is emitted, and the helper itself decides from the service
    // store whether anything is closed.
    closeConnectionsAfterUserProxySwitchIfEnabled(context, showToast)
    // The local flag is passed through unchanged to the Proxies change event.
    ChangeBus.emit(ChangeBus.Change.Proxies, local)
    return true
}

/** Closes the open connections after a switch unless they stay on the old proxy, and tells [showToast] how it went. */
suspend fun closeConnectionsAfterUserProxySwitchIfEnabled(
    context: Context,
    showToast: suspend (String, ToastDuration) -> Unit,
) {
    // With keepConnectionsOnOldProxy set, nothing is closed and no toast or broadcast
    // happens.
    if (ServiceStore(context).keepConnectionsOnOldProxy) {
        return
    }
    // Failures from the core call are captured, so the proxy switch that called this still
    // completes.
    val result = runCatching { withClash { closeAllConnections() } }
    // The broadcast goes out on every success, even when zero connections were closed. The
    // count toast appears only for a positive count.
    result.onSuccess { closed ->
        if (closed > 0) {
            showToast(context.getString(R.string.connections_closed_many, closed), ToastDuration.Short)
        }
        context.sendConnectionsChanged()
    }
    // A failed close shows a long toast and sends no connections-changed broadcast.
    if (result.exceptionOrNull() != null) {
        showToast(context.getString(R.string.proxy_switch_close_connections_failed), ToastDuration.Long)
    }
}
