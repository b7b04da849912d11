/*
 * The config script screen's calls on the profile manager: the profile it edits, the stored script
 * state (sent as JSON) and a check of a script against the profile's configuration.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.ConfigScriptState
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.serialization.json.Json
import java.util.UUID

private val stateJson = Json { ignoreUnknownKeys = true }

/** The profile [uuid], or null when there is none. */
internal suspend fun IProfileManager.profileFor(uuid: UUID): Profile? = queryByUUID(uuid)

/** The stored script of [uuid]; no answer reads as no script, enabled and unlocked. */
internal suspend fun IProfileManager.stateFor(uuid: UUID): ConfigScriptState =
    readConfigScript(uuid)?.let { stateJson.decodeFromString(ConfigScriptState.serializer(), it) }
        ?: ConfigScriptState()

/** Why [source] fails on the configuration of [uuid], or null when it applies. */
internal suspend fun IProfileManager.validateConfigScript(uuid: UUID, source: String): String? =
    checkConfigScript(uuid, source)
