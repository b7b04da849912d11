/*
 * The engine's log subscriber of the service: hands each log entry the engine reports to a
 * channel, which ClashManager drains into the app's log observer.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.bridge.LogcatInterface
import com.github.kr328.clash.core.model.LogMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.json.Json

class LogcatChannel(private val channel: SendChannel<LogMessage>) : LogcatInterface {
    /**
     * Each incoming line is decoded as a JSON LogMessage and offered to the channel without
     * suspending; malformed JSON throws from decoding. A full channel drops the entry silently,
     * while a closed one becomes a CancellationException carrying the close cause.
     */
    override fun received(message: String) {
        val entry = Json.Default.decodeFromString(LogMessage.serializer(), message)
        val result = channel.trySend(entry)
        if (result.isClosed) {
            throw CancellationException("Log channel closed").apply {
                initCause(result.exceptionOrNull())
            }
        }
    }
}
