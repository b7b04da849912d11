/*
 * Posts a group and node choice to the agent and checks that the reply decodes. Then it updates
 * the selection in the cached groups and pushes the whole list to the node picker.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Select [Request.SelectNode.node] in its group on the agent, then update the
 * local copy of that group and refresh the node picker.
 */
internal suspend fun CompanionRemoteActivity.selectNodeRemote(request: Request.SelectNode) {
    val body = client.request(
        "POST",
        "/v1/proxies/select",
        buildJsonObject {
            put("group", request.group)
            put("node", request.node)
        },
    )

    // The decoded "group" and "now" values are thrown away. This block only rejects malformed
    // replies, turning ControlDecodeException into a bad_response CompanionError before local
    // state is touched.
    try {
        val response = ControlReader(asObject("body", body))
        response.reqStr("group"); response.reqStr("now")
    } catch (e: ControlDecodeException) {
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }

    // Only the selected node of the matching group changes.
    groups = groups.map {
        // The requested node, not the reply's "now", becomes the selection. If no cached group has
        // that name, every entry stays as it was.
        if (it.name == request.group) it.copy(now = request.node) else it
    }

    remote.updateNodePicker(groups.map { it.toRemote() })
}
