/*
 * Reports a node ping as finished to the design right away, naming the node by group and node. The
 * agent is not contacted.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.nodePingFinished

/** Tell the design that pinging the node in its group has finished. */
internal suspend fun CompanionRemoteActivity.pingNodeRemote(request: Request.PingNode) {
    remote.nodePingFinished(request.group, request.node)
}
