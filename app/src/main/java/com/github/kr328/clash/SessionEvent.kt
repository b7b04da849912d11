/*
 * Routes each companion event to the activity. Status and resource changes go to their own
 * handlers, and traffic ticks become human-readable download and upload speed strings. Each call
 * finishes only after its handler returns.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionEvent
import com.github.kr328.clash.companion.controller.CompanionEvent.ResourceChanged
import com.github.kr328.clash.companion.controller.CompanionEvent.StatusChanged
import com.github.kr328.clash.companion.controller.CompanionEvent.TrafficTick
import com.github.kr328.clash.design.util.toBytesString

internal suspend fun CompanionRemoteActivity.handleSessionEvent(event: CompanionEvent) {
    when (event) {
        is StatusChanged -> applyStatus(event.status)

        is ResourceChanged -> onChanged(event.resource)

        is TrafficTick -> remote.setSpeed(
            down = event.traffic.down.toBytesString(),
            up = event.traffic.up.toBytesString(),
        )

        // Log events are ignored.
        is CompanionEvent.Log -> Unit
    }
}
