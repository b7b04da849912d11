/*
 * Serializable log entry pairing a level and message text with a timestamp encoded through
 * DateSerializer.
 */
package com.github.kr328.clash.core.model

import com.github.kr328.clash.core.util.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class LogMessage(
    val level: Level,
    val message: String,
    @Serializable(with = DateSerializer::class)
    val time: Date,
) {
    /**
     * Serialized by constant name, so decoded level text must match one of these names.
     */
    @Serializable
    enum class Level {
        Debug,
        Info,
        Warning,
        Error,
        Silent,
        Unknown,
    }
}
