/*
 * Reads the agent's server-sent events: SseDecoder gathers the lines of one event into an
 * SseFrame, and decodeCompanionEvent turns a frame into a CompanionEvent by the types the agent's
 * event hub writes ("status" with the status object, "changed" with {"resource": name},
 * "traffic" with the traffic sample).
 */
package com.github.kr328.clash.companion.controller

import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.Traffic
import com.github.kr328.clash.companion.protocol.asObject
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Gathers `event:` and `data:` lines; `:` lines are comments (the agent's heartbeat). */
class SseDecoder {
    private var type: String? = null
    private val data = StringBuilder()

    /** Takes one line of the stream; returns the frame a blank line completes, else null. */
    fun line(line: String): SseFrame? {
        if (line.isEmpty()) {
            if (type == null && data.isEmpty()) return null
            val frame = SseFrame(type ?: "message", data.toString())
            type = null
            data.setLength(0)
            return frame
        }
        if (line.startsWith(":")) return null
        val colon = line.indexOf(':')
        val field = if (colon < 0) line else line.substring(0, colon)
        val value = if (colon < 0) "" else line.substring(colon + 1).removePrefix(" ")
        when (field) {
            "event" -> type = value
            "data" -> {
                if (data.isNotEmpty()) data.append('\n')
                data.append(value)
            }
        }
        return null
    }
}

/** The event [frame] carries, or null for a type this controller doesn't follow or bad data. */
fun decodeCompanionEvent(frame: SseFrame): CompanionEvent? = try {
    val body = Json.parseToJsonElement(frame.data)
    when (frame.type) {
        "status" -> CompanionEvent.StatusChanged(CompanionClient.statusFrom(body))
        "changed" -> CompanionEvent.ResourceChanged(ControlReader(asObject("body", body)).reqStr("resource"))
        "traffic" -> ControlReader(asObject("body", body)).let {
            CompanionEvent.TrafficTick(Traffic(it.reqLong("up"), it.reqLong("down"), it.reqLong("upTotal"), it.reqLong("downTotal")))
        }
        else -> null
    }
} catch (e: ControlDecodeException) {
    null
} catch (e: SerializationException) {
    null
}
