package com.github.kr328.clash

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive

private suspend fun CompanionRemoteActivity.togglePower() {
    // Toggle based on the last known status, then re-render with the
    // power state the reply reports (falling back to the requested one).
    val current = status?.power
    // Anything other than "on", including a null or unknown status, is treated as off, so the
    // request turns power on.
    val action = if (current == "on") "off" else "on"
    val reply = client.request(
        "POST",
        "/v1/power",
        buildJsonObject { put("action", JsonPrimitive(action)) },
    )
    // A reply without a "power" field keeps the requested action as the new state.
    val power = reply["power"]?.jsonPrimitive?.content ?: action
    status = status?.copy(power = power)
    renderOverview()
}
