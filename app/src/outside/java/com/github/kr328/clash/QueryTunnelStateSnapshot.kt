/*
 * Takes a one-off tunnel state from the manager; nothing is cached, so each call queries the
 * manager again.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

private fun queryTunnelStateSnapshot(manager: IClashManager): TunnelState {
    return manager.queryTunnelState()
}
