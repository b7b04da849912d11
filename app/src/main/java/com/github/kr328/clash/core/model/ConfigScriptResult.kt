/*
 * Outcome of running a config script over a profile: the rewritten config, or the error kind and
 * the engine's message.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ConfigScriptResult {
    /**
     * The script ran; [config] is the profile YAML it produced.
     */
    @Serializable
    @SerialName("success")
    data class Success(val config: String) : ConfigScriptResult()

    /**
     * The script failed with [error]; [message] is the engine's text for it.
     */
    @Serializable
    @SerialName("failure")
    data class Failure(val error: ConfigScriptError, val message: String = "") : ConfigScriptResult()
}
