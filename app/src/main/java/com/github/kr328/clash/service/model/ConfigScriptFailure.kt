/*
 * Why a profile's config script was refused: the engine's error kind and its message. Serialized
 * by ConfigScriptFailureSerializer.
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.ConfigScriptError
import kotlinx.serialization.Serializable

/** The script failed with [error]; [message] tells the user why. */
@Serializable(with = ConfigScriptFailureSerializer::class)
data class ConfigScriptFailure(
    val error: ConfigScriptError,
    val message: String = "",
)
