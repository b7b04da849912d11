/*
 * Persists paired agents as one JSON list in private shared preferences. Every read decodes the
 * whole list and every write re-encodes it, so an update is always a load, filter and save cycle
 * over all agents.
 */
package com.github.kr328.clash.companion.controller

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ControllerStore(context: Context) {
    @Serializable
    data class PairedAgent(
        val deviceId: String,
        val name: String,
        val app: String,
        val fp: String,
        val token: String,
        val host: String,
        val port: Int,
    )

    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("companion_controller", Context.MODE_PRIVATE)

    fun load(): List<PairedAgent> {
        val raw = prefs.getString("paired_agents", null) ?: return emptyList()
        // Unreadable stored data is treated as no paired agents
        return try {
            json.decodeFromString<List<PairedAgent>>(raw)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Decodes the full list on each call, and returns null when no agent matches or the stored
     * data cannot be decoded.
     */
    fun get(deviceId: String): PairedAgent? = load().find { it.deviceId == deviceId }

    // Replaces any stored agent with the same device id
    fun put(agent: PairedAgent) {
        // The new entry is appended after the others, so re-putting an existing device id moves
        // that agent to the end of the list.
        val others = load().filter { it.deviceId != agent.deviceId }
        save(others + agent)
    }

    /** Forgets the agent [deviceId] paired at [host]:[port]. */
    fun remove(deviceId: String, host: String, port: Int) {
        save(load().filterNot { it.deviceId == deviceId && it.host == host && it.port == port })
    }

    fun save(agents: List<PairedAgent>) {
        // The encoded list overwrites the previous value; apply commits to disk asynchronously.
        prefs.edit().putString("paired_agents", json.encodeToString(agents)).apply()
    }

    companion object {
        /**
         * ignoreUnknownKeys lets stored entries that carry extra fields still decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
