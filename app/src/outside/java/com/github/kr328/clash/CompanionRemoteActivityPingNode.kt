/*
 * Measures one node's delay in its group and merges the result into that group's delays.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request

private suspend fun CompanionRemoteActivity.pingNode(request: Request) {
    request as Request.PingNode
    val group = request.group
    mergeDelays(group, client.delay(group, request.node))
}
