/*
 * Pings one node of a group and merges the returned delays into that same group's results.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign

suspend fun CompanionRemoteActivity.pingNode(request: CompanionRemoteDesign.Request) {
    request as CompanionRemoteDesign.Request.PingNode
    val pingedGroup = request.group
    val results = client.delay(pingedGroup, request.node)
    mergeDelays(pingedGroup, results)
}
