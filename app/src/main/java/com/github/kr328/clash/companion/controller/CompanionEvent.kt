/*
 * Models a closed set of companion events: a log line, traffic, status or a changed resource name,
 * so a when over them can be exhaustive.
 */
package com.github.kr328.clash.companion.controller

import com.github.kr328.clash.companion.protocol.LogLine
import com.github.kr328.clash.companion.protocol.Status
import com.github.kr328.clash.companion.protocol.Traffic

sealed class CompanionEvent {
    data class Log(val line: LogLine) : CompanionEvent()
    /**
     * Being a data class, two ticks with equal traffic compare equal.
     */
    data class TrafficTick(val traffic: Traffic) : CompanionEvent()
    data class StatusChanged(val status: Status) : CompanionEvent()

    /** A resource changed; [resource] names which one. */
    data class ResourceChanged(val resource: String) : CompanionEvent()
}
