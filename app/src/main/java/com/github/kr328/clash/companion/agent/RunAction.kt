/*
 * Dispatches one remote-control request and returns its result: Unit for actions and health
 * checks, a closed-connection count, or the active profile's uuid string. The healthcheck_all
 * action and branches 1 and 2 call requireEngine before touching the service, and a null id throws
 * in the provider and profile branches.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.service.util.sendConnectionsChanged
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.github.kr328.clash.util.TunnelModeApplier
import com.github.kr328.clash.design.store.UiStore

/**
 * Runs one of the remote-control operations on [id], chosen by [classId]:
 * 0 a named action, 1 closing connections (all of them when [id] is null),
 * 2 a provider health check, anything else selecting a profile.
 */
internal class RunAction(
    private val control: CompanionRemoteControl,
    private val id: String?,
    private val classId: Int,
) {
    suspend fun run(): Any? = when (classId) {
        0 -> {
            // Only these two ids are accepted; any other, including null, raises NotFound, and
            // only healthcheck_all checks the engine first.
            if (id == "healthcheck_all") {
                control.requireEngine()
                withClash { healthCheckAll() }
            } else if (id == "reconnect") {
                control.reconnect()
            } else {
                throw CompanionHooks.NotFound("unknown action: $id")
            }
            // The if/else value is discarded, so every successful action answers Unit.
            Unit
        }

        2 -> {
            control.requireEngine()
            control.requireProvider(Provider.Type.Proxy, requireNotNull(id))
            // A provider that shares a group's name is refused before the health check runs, so
            // nothing is checked under an ambiguous name.
            if (withClash { queryGroupNames(UiStore(control.context)) }.contains(id))
                throw CompanionHooks.Refused("provider $id shares its name with a group")
            withClash { runHealthCheck(id) }
            Unit
        }

        1 -> {
            control.requireEngine()
            val n = if (id == null) {
                (withClash { closeAllConnectionsCount() } as Number).toInt()
            } else {
                val closed = withClash { closeConnectionById(id) }
                if (!closed) throw CompanionHooks.NotFound("unknown connection: $id")
                1
            }
            // This is sent only after a successful close; a NotFound for an unknown connection
            // skips the notification.
            control.context.sendConnectionsChanged()
            n
        }

        else -> {
            val target = control.profileById(requireNotNull(id))
            withProfile { setActive(target) }
            TunnelModeApplier.ensureGlobalSelectionSafeWithRetry(control.context, 10, 180L)
            // This reads the active profile back after the switch instead of echoing the target's
            // uuid.
            control.activeProfile()?.uuid?.toString() ?: ""
        }
    }
}
