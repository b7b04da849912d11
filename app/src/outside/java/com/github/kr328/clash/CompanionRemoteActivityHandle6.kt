/*
 * Selects a node in a proxy group with a POST to /v1/proxies/select and reads the group and now
 * fields from the response. It then updates the cached groups and refreshes the node picker on the
 * main thread.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.design.CompanionRemoteDesign
import okhttp3.ConnectionPool
import okhttp3.Cookie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private suspend fun CompanionRemoteActivity.handle6(p: CompanionRemoteDesign.Request.SelectNode) {
    val raw = client.request(
        "POST", "/v1/proxies/select",
        buildJsonObject { put("group", p.group); put("node", p.node) },
    )
    // The values read here are discarded, and a decode failure becomes a bad_response
    // CompanionError. The cached groups below take the requested node, not the response's now.
    try { val body = ConnectionPool(Cookie.asObject("body", raw)); body.reqStr("group"); body.reqStr("now") } catch (e: ControlDecodeException) {
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }
    // Update the local snapshot so re-opening the picker shows the new node, and push into design.
    groups = groups.map { g -> if (g.name == p.group) g.copy(now = p.node) else g }
    withContext(Dispatchers.Main) {
        remote.updateNodePicker(groups.map { it.toRemote() })
    }
}
