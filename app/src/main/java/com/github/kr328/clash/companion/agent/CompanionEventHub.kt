/*
 * Turns ChangeBus notifications into server-sent-event text and fans it out to every open
 * EventStream. onChanged batches changes into pending and schedules at most one flush per window
 * on a single daemon thread. That flush (CompanionEventHubTask) emits changed events, plus a
 * status event when the status JSON actually differs. Each EventStream is an InputStream whose
 * blocking read drains its own bounded queue and, while idle, produces traffic samples and
 * heartbeats itself. pending and flushTask are guarded by synchronizing on the hub.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.protocol.CanonicalJson
import com.github.kr328.clash.companion.protocol.Status
import com.github.kr328.clash.companion.protocol.Traffic
import com.github.kr328.clash.util.ChangeBus
import com.github.kr328.clash.util.ChangeBus.Change

import java.io.InputStream
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Converts in-process [ChangeBus] changes into Companion Events streams.
 */
internal class CompanionEventHub(
    private val status: () -> Status,
    internal val settingsFingerprint: () -> String,
    internal val traffic: (() -> Traffic)?,
    private val isAuthorized: (String) -> Boolean,
) : ChangeBus.Listener {
    /**
     * One thread runs every flush and watch task, so those tasks never overlap. Being a daemon, it
     * does not keep the process alive.
     */
    internal val scheduler = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "companion-events").apply { isDaemon = true }
    }
    /**
     * Copy-on-write so broadcast and dropToken can iterate while streams remove themselves in
     * close.
     */
    internal val streams = CopyOnWriteArraySet<EventStream>()
    /**
     * Insertion-ordered and deduplicating: several emissions of the same change within one window
     * yield one event.
     */
    internal val pending = LinkedHashSet<ChangeBus.Change>()
    internal var flushTask: ScheduledFuture<*>? = null
    internal var watchTask: ScheduledFuture<*>? = null
    @Volatile private var lastStatusJson: String? = null
    @Volatile internal var lastSettings: String? = null

    /**
     * Each matching stream leaves streams, and its next read returns -1.
     */
    fun dropToken(tokenHash: String) {
        streams.filter { it.tokenHash == tokenHash }.forEach { it.close() }
    }

    /** Change-bus hook: collect changes over a fixed window, then flush them together. */
    override fun onChanged(change: Change, affectsTunDevice: Boolean) {
        // With no streams nothing is queued, so changes made before the first stream opens are
        // never replayed.
        if (streams.isEmpty()) return
        synchronized(this) {
            pending.add(change)
            // Only the first change in a window schedules a flush; later ones join pending until
            // the task clears flushTask. For example, Proxies at 0 ms and Mode at 50 ms both go
            // out at 200 ms.
            if (flushTask == null)
                flushTask = scheduler.schedule(CompanionEventHubTask(this, 0), FLUSH_MS, TimeUnit.MILLISECONDS)
        }
    }

    internal fun publishStatusIfChanged() {
        val s = runCatching { status() }
            .onFailure { Log.d("Companion events: status failed: ${it.message}") }
            .getOrNull() ?: return
        val json = CanonicalJson.encode(s.toJson())
        // Comparing canonical JSON text suppresses a status event when a change left the status
        // unchanged.
        if (json == lastStatusJson) return
        lastStatusJson = json
        broadcast("event: status\ndata: $json\n\n")
    }

    internal fun broadcast(sse: String) {
        streams.forEach { it.offer(sse) }
    }

    internal inner class EventStream(
        val tokenHash: String,
        private val wantsTraffic: Boolean,
    ) : InputStream() {
        private val queue = LinkedBlockingQueue<ByteArray>(QUEUE_CAPACITY)
        @Volatile private var closed = false
        private var current: ByteArray? = null
        private var position = 0
        /**
         * Deadlines are monotonic milliseconds from nanoTime, so wall-clock changes do not shift
         * them.
         */
        private var nextHeartbeat = System.nanoTime() / 1_000_000L + HEARTBEAT_MS
        private var nextTraffic = System.nanoTime() / 1_000_000L + TRAFFIC_MS

        fun offer(sse: String) {
            if (closed) return
            // A full queue (64 unread events) closes the stream instead of blocking the
            // broadcaster.
            if (!queue.offer(sse.toByteArray()))
             {
                Log.i("Companion events: dropping a stream that fell behind")
                close()
            }
        }

        override fun close() { // leaves the registry and wakes a blocked reader with an empty chunk
            if (closed) return
            closed = true
            streams.remove(this)
            queue.clear()
            // The empty chunk makes a reader waiting in poll return at once, see closed, and
            // return -1.
            queue.offer(ByteArray(0))
        }

        override fun read(): Int {
            val single = ByteArray(1)
            return if (read(single, 0, 1) <= 0) -1 else single[0].toInt() and 0xff
        }

        // Blocks until the stream closes, a queued event arrives, a traffic sample is due, or a
        // heartbeat is due (which also re-checks that the token is still authorized).
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) return 0
            // Refills only when the current chunk is exhausted; a partly copied event is finished
            // first.
            var pending = current
            if (pending == null || position >= pending.size) {
                while (true) {
                    if (closed) {
                        return -1
                    }
                    val now = System.nanoTime() / 1_000_000L
                    val wake = if (wantsTraffic) {
                        minOf(nextHeartbeat, nextTraffic)
                    } else {
                        nextHeartbeat
                    }
                    pending = queue.poll(
                        (wake - now).coerceAtLeast(1L),
                        TimeUnit.MILLISECONDS,
                    )
                    if (closed) {
                        return -1
                    }
                    if (pending != null) break
                    val moment = System.nanoTime() / 1_000_000L
                    if (wantsTraffic && moment >= nextTraffic) {
                        nextTraffic = moment + TRAFFIC_MS
                        // A missing or failing traffic source yields no sample, and the loop falls
                        // through to the heartbeat check.
                        val sse = runCatching { traffic?.invoke() }.getOrNull()?.let {
                            "event: traffic\ndata: ${CanonicalJson.encode(it.toJson())}\n\n"
                        }
                        if (sse != null) {
                            pending = sse.toByteArray()
                            break
                        }
                    }
                    if (moment < nextHeartbeat) continue
                    nextHeartbeat = moment + HEARTBEAT_MS
                    // A revoked token ends the stream at its next heartbeat, at most 15 seconds
                    // later, instead of sending a ping.
                    if (isAuthorized(tokenHash)) {
                        pending = ": ping\n\n".toByteArray()
                        break
                    }
                    close()
                    return -1
                }
                current = pending
                position = 0
            }
            val bytes = current ?: return -1
            // Copies at most length bytes; the rest stays in current for the next call.
            val count = minOf(length, bytes.size - position)
            System.arraycopy(bytes, position, buffer, offset, count)
            position += count
            return count
        }

    }

    companion object {
        const val FLUSH_MS = 200L
        const val HEARTBEAT_MS = 15_000L
        const val TRAFFIC_MS = 1_000L
        const val QUEUE_CAPACITY = 64

        // Changes that warrant re-reading status and publishing it if it differs.
        val STATUS_CHANGES = setOf(Change.Power, Change.Name, Change.Mode, Change.Profiles, Change.Proxies)
    }
}
