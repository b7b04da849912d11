/*
 * Reports a group ping as finished to the design right away. No request goes to the agent from
 * here.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.groupPingFinished

/** Tell the design that pinging the group has finished. */
internal suspend fun CompanionRemoteActivity.pingGroupRemote(request: Request.PingGroup) {
    remote.groupPingFinished(request.group)
}
