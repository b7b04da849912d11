/*
 * Sends the opposite of the cached power state to the host, stores the host's answer in a copied
 * Status, and redraws the overview.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.protocol.Status
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

// Flip the server's power state between "on" and "off", keep the power value
// the server reports back (falling back to the requested one) and re-render
// the overview.
suspend fun CompanionRemoteActivity.togglePower() {
    val current = status?.power
    // Anything other than "on", including a null status, asks for "on"; "on" asks for "off".
    val next = if (current == "on") "off" else "on"
    val reply = client.request(
        "POST", "/v1/power",
        buildJsonObject { put("action", next) },
    )
    val confirmedPower =
        reply["power"]?.jsonPrimitive?.content ?: next
    // With no cached status nothing is stored, but the overview is still re-rendered.
    status = status?.let {
        Status(it.app, it.capabilities, it.id, it.name, confirmedPower, it.ver, it.summary)
    }
    renderOverview()
}
