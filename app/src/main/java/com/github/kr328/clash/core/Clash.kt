/*
 * The app's facade over the proxy engine. Every call forwards to core.bridge.Bridge and turns the
 * engine's JSON strings into core models, and its asynchronous calls into Deferreds that complete
 * when the engine reports back. The engine keeps three override slots laid over the loaded
 * profile; OverrideSlot names them.
 */
package com.github.kr328.clash.core

import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.bridge.FetchCallback
import com.github.kr328.clash.core.model.ConfigScriptResult
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.DesyncConfigRequest
import com.github.kr328.clash.core.model.DesyncGeneratedConfig
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object Clash {
    /**
     * The engine's override slots, applied in this order over the profile (a later slot wins).
     * [Persist] is the user's saved override; [Session] lasts until the engine is reset.
     */
    enum class OverrideSlot {
        Profile,
        Persist,
        Session,
    }

    /**
     * JSON for overrides: null fields ("don't modify") are left out, unknown keys are skipped.
     */
    val ConfigurationOverrideJson = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    /**
     * JSON for the engine's desync reports, which may carry keys this build does not know.
     */
    val DesyncJson = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * JSON for everything else the engine returns.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * What the engine returns when it parses a profile: the snapshot, or why it could not.
     */
    @Serializable
    private class SnapshotEnvelope(val snapshot: ProfileSnapshot? = null, val error: String? = null)

    /**
     * Loads the profile in [dir] (its config.yaml) into the engine; the Deferred fails with the
     * engine's message when the profile is invalid.
     */
    fun load(dir: File): Deferred<Unit> {
        return CompletableDeferred<Unit>().also {
            Bridge.nativeLoad(it, dir.absolutePath)
        }
    }

    /**
     * Unloads the profile and drops the session override, as when the engine stops.
     */
    fun reset() {
        Bridge.nativeReset()
    }

    /**
     * Fetches the profile at [url] into [path] (as config.yaml) when [force] is set or none is
     * there yet, then validates it. [headersJson] holds the request headers as a JSON object;
     * [reportStatus] receives progress. The Deferred fails with the engine's message.
     */
    fun fetchAndValid(
        path: File,
        url: String,
        force: Boolean,
        viaProxy: Boolean,
        headersJson: String,
        reportStatus: (FetchStatus) -> Unit,
    ): Deferred<Unit> {
        val done = CompletableDeferred<Unit>()
        val callback = object : FetchCallback {
            override fun report(statusJson: String) {
                reportStatus(json.decodeFromString(FetchStatus.serializer(), statusJson))
            }

            override fun complete(error: String?) {
                if (error == null) done.complete(Unit) else done.completeExceptionally(IllegalArgumentException(error))
            }
        }
        Bridge.nativeFetchAndValid(callback, path.absolutePath, url, force, viaProxy, headersJson)
        return done
    }

    /**
     * Names of the loaded profile's groups in profile order; with [excludeNotSelectable] only
     * the groups whose member the user picks.
     */
    fun queryGroupNames(excludeNotSelectable: Boolean): List<String> {
        return json.decodeFromString(
            ListSerializer(String.serializer()),
            Bridge.nativeQueryGroupNames(excludeNotSelectable),
        )
    }

    /**
     * The group [name] with its members ordered by [sort]; an unknown name gives an empty group
     * of type Unknown.
     */
    fun queryGroup(name: String, sort: ProxySort): ProxyGroup {
        return Bridge.nativeQueryGroup(name, sort.name)
            ?.let { json.decodeFromString(ProxyGroup.serializer(), it) }
            ?: ProxyGroup(Proxy.Type.Unknown, emptyList(), "")
    }

    /**
     * The routing mode in effect.
     */
    fun queryTunnelState(): TunnelState {
        return json.decodeFromString(TunnelState.serializer(), Bridge.nativeQueryTunnelState())
    }

    /**
     * Traffic of the last second, upload in the high 32 bits and download in the low 32 bits.
     */
    fun queryTrafficNow(): Long = Bridge.nativeQueryTrafficNow()

    /**
     * Traffic since the engine started, packed like [queryTrafficNow].
     */
    fun queryTrafficTotal(): Long = Bridge.nativeQueryTrafficTotal()

    /**
     * The open connections as the engine's snapshot JSON (a ConnectionsSnapshot).
     */
    fun queryConnections(): String = Bridge.nativeQueryConnectionsSnapshot()

    /**
     * Closes every open connection and returns how many were closed.
     */
    fun closeAllConnections(): Int = Bridge.nativeCloseAllConnections()

    /**
     * Closes the connection [id]; false when there is none.
     */
    fun closeConnection(id: String): Boolean = Bridge.nativeCloseConnection(id)

    /**
     * Selects [name] in the selector group [group]; false when the group is not a selector or
     * has no such member.
     */
    fun patchSelector(group: String, name: String): Boolean = Bridge.nativePatchSelector(group, name)

    /**
     * Tests the delay of every member of [group]; the Deferred completes when all are tested.
     */
    fun healthCheck(group: String): Deferred<Unit> {
        return CompletableDeferred<Unit>().also {
            Bridge.nativeHealthCheck(it, group)
        }
    }

    /**
     * The override held in [slot] (an empty one when the slot is clear).
     */
    fun queryOverride(slot: OverrideSlot): ConfigurationOverride {
        return ConfigurationOverrideJson.decodeFromString(
            ConfigurationOverride.serializer(),
            Bridge.nativeReadOverride(slot.ordinal),
        )
    }

    /**
     * Replaces the override in [slot] with [configuration].
     */
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        Bridge.nativeWriteOverride(
            slot.ordinal,
            ConfigurationOverrideJson.encodeToString(ConfigurationOverride.serializer(), configuration),
        )
    }

    /**
     * Clears the override in [slot].
     */
    fun clearOverride(slot: OverrideSlot) {
        Bridge.nativeClearOverride(slot.ordinal)
    }

    /**
     * Parses the profile in [dir] (its config.yaml) into a snapshot; throws with the engine's
     * message when it is not a valid profile.
     */
    fun parseProfileSnapshot(dir: File): ProfileSnapshot {
        return decodeSnapshotEnvelope(Bridge.nativeParseProfileSnapshotFromBytes(File(dir, "config.yaml").readText()))
    }

    /**
     * Turns the engine's parse result ([envelope], from Bridge.nativeParseProfileSnapshotFromBytes)
     * into the snapshot, or throws with the engine's message.
     */
    fun decodeSnapshotEnvelope(envelope: String): ProfileSnapshot {
        val decoded = json.decodeFromString(SnapshotEnvelope.serializer(), envelope)
        return decoded.snapshot ?: throw IllegalArgumentException(decoded.error ?: "profile snapshot missing")
    }

    /**
     * Asks the engine to add the desync settings of [request] to the profile [yaml]; the result
     * holds the combined YAML or the engine's error.
     */
    fun composeDesyncOverlay(yaml: String, request: DesyncConfigRequest): DesyncGeneratedConfig {
        val result = Bridge.nativeComposeDesyncOverlay(
            yaml,
            DesyncJson.encodeToString(DesyncConfigRequest.serializer(), request),
        )
        return DesyncJson.decodeFromString(DesyncGeneratedConfig.serializer(), result)
    }

    /**
     * Runs the config script [source] of the profile [name] over [config].
     */
    fun applyConfigScript(config: String, source: String, name: String): ConfigScriptResult {
        return json.decodeFromString(
            ConfigScriptResult.serializer(),
            Bridge.nativeApplyConfigScript(config, source, name),
        )
    }
}
