/*
 * Runs on the hub's scheduler. The flush takes and clears pending under the hub lock. Clearing
 * flushTask in the same step lets the next change open a fresh window. The flush then broadcasts
 * one changed event per resource. The watch republishes status and reports settings changes while
 * streams exist, and stops itself once none remain.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.companion.protocol.CanonicalJson
import com.github.kr328.clash.util.ChangeBus.Change

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

// Kind 0 flushes the pending changes; any other kind is the periodic status/settings watch.
internal class CompanionEventHubTask(private val hub: CompanionEventHub, private val kind: Int) : Runnable { override fun run() {
                when (kind) {
                0 -> {
                    val changes = synchronized(hub) { hub.flushTask = null; hub.pending.toList().also { hub.pending.clear() } }
                    changes.forEach { change ->
                        val resource = when (change) {
                            Change.Proxies -> "proxies"
                            Change.Providers -> "providers"
                            Change.Profiles -> "profiles"
                            Change.Mode -> "mode"
                            Change.Connections -> "connections"
                            Change.Name, Change.Settings -> "settings"
                            // Power has no resource event of its own; it still reaches clients
                            // through the status check below.
                            Change.Power -> null
                        } ?: return@forEach
                        hub.broadcast("event: changed\ndata: ${CanonicalJson.encode(buildJsonObject { put("resource", JsonPrimitive(resource)) })}\n\n")
                    }
                    if (changes.any { it in CompanionEventHub.STATUS_CHANGES }) hub.publishStatusIfChanged()
                }
                else -> {
                    // streams is re-checked under the lock before the watch cancels itself;
                    // cancel(false) lets this pass finish instead of interrupting it.
                    if (hub.streams.isEmpty()) synchronized(hub) { if (hub.streams.isEmpty()) { hub.watchTask?.cancel(false); hub.watchTask = null } }
                    else {
                        hub.publishStatusIfChanged()
                        val fingerprint = runCatching { hub.settingsFingerprint() }.getOrNull()
                        // The first fingerprint only primes lastSettings, so a settings event goes
                        // out only when a later fingerprint differs. A failing fingerprint call
                        // changes nothing.
                        if (fingerprint != null && hub.lastSettings != null && fingerprint != hub.lastSettings) hub.broadcast("event: changed\ndata: ${CanonicalJson.encode(buildJsonObject { put("resource", JsonPrimitive("settings")) })}\n\n")
                        fingerprint?.let { hub.lastSettings = it }
                    }
                }
                }
            } }
