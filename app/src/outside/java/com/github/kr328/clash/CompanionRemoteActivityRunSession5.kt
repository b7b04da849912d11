package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionEvent
import com.github.kr328.clash.design.util.toBytesString

/** Routes one event from the companion stream to the screen; log events are ignored. */
internal suspend fun CompanionRemoteActivity.runSession5(event: CompanionEvent) {
    // The when is exhaustive over the event types, so a new event type must be routed here or
    // listed as ignored.
    when (event) {
        is CompanionEvent.StatusChanged -> applyStatus(event.status)
        is CompanionEvent.ResourceChanged -> onChanged(event.resource)
        is CompanionEvent.TrafficTick -> remote.setSpeed(
            event.traffic.down.toBytesString(),
            event.traffic.up.toBytesString(),
        )
        is CompanionEvent.Log -> Unit
    }
}
