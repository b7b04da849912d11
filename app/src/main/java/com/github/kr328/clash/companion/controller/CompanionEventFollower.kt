/*
 * Follows an agent's /v1/events stream: stream() opens it once and hands each decoded event on;
 * run() keeps it open, reopening after a drop with a growing pause, until the agent refuses this
 * controller.
 */
package com.github.kr328.clash.companion.controller

import java.net.URLEncoder
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompanionEventFollower(
    private val networkRequest: CompanionClient,
    private val topics: List<String>,
) {
    sealed class Signal {
        data class Event(val event: CompanionEvent) : Signal()
        object Opened : Signal()
    }

    enum class State {
        Connecting,
        Live,
        Reconnecting,
    }

    suspend fun stream(
        onOpened: suspend () -> Unit,
        onEvent: suspend (CompanionEvent) -> Unit,
    ): Unit = coroutineScope {
        // Only the "traffic" and "logs" topics are kept, without duplicates; if none remain, no
        // query is sent and the server's default applies.
        val selected = topics.filter { it == "traffic" || it == "logs" }.distinct()
        val query =
            if (selected.isEmpty()) ""
            else "?topics=" + URLEncoder.encode(selected.joinToString(","), Charsets.UTF_8.name())
        val call = networkRequest.streamClient.newCall(
            networkRequest.authorized("/v1/events$query")
                .header("Accept", "text/event-stream")
                // Uncompressed: a gzip stream would hold events back until its buffer fills.
                .header("Accept-Encoding", "identity")
                .get()
                .build(),
        )
        // Aborts the blocking call once this scope gets cancelled.
        val cancellationJob = launch {
            try {
                awaitCancellation()
            } finally {
                call.cancel()
            }
        }
        // Unlimited capacity so trySend from the IO reader never fails or blocks while callbacks
        // run slowly.
        val signals = Channel<Signal>(Channel.UNLIMITED)
        val consumeJob = launch {
            for (signal in signals) when (signal) {
                Signal.Opened -> onOpened()
                is Signal.Event -> onEvent(signal.event)
            }
        }
        // Closing the channel in finally lets the consumer drain queued signals and end; the scope
        // then waits for it via join.
        try {
            withContext(Dispatchers.IO) {
                call.execute().use { response ->
                    if (response.code !in 200..299) {
                        throw CompanionClient.errorFrom(response.code, response.body?.string().orEmpty())
                    }
                    // Opened is queued before any event, so onOpened always runs first.
                    signals.trySend(Signal.Opened)
                    // An empty body ends the stream normally after Opened.
                    val source = response.body?.source() ?: return@use
                    val decoder = SseDecoder()
                    var line = source.readUtf8Line()
                    // readUtf8Line returns null at end of stream, which ends the loop.
                    while (line != null) {
                        decoder.line(line)?.also { frame ->
                            decodeCompanionEvent(frame)?.let { signals.trySend(Signal.Event(it)) }
                        }
                        line = source.readUtf8Line()
                    }
                }
            }
        } finally {
            signals.close()
            cancellationJob.cancel()
        }
        consumeJob.join()
    }

    /**
     * Follows the stream until cancelled. When it ends or fails, [onReconnect] gets the cause (null
     * for a normal end) and it is reopened after a pause of 1 s, doubling up to 30 s (back to 1 s once
     * a stream opened). A [CompanionError] goes to [onError] first, and run returns when that
     * answers false.
     */
    suspend fun run(
        onOpen: suspend () -> Unit,
        onEvent: suspend (CompanionEvent) -> Unit,
        onReconnect: suspend (Throwable?) -> Unit,
        onError: suspend (CompanionError) -> Boolean,
    ) {
        var backoff = 1000L
        while (true) {
            val cause = try {
                stream({ backoff = 1000L; onOpen() }, onEvent)
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: CompanionError) {
                if (!onError(e)) return
                e
            } catch (e: Exception) {
                e
            }
            onReconnect(cause)
            delay(backoff)
            backoff = (backoff * 2).coerceAtMost(30_000L)
        }
    }
}
