package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainDashboard.patchTunnelMode(mode: TunnelState.Mode): Boolean {
    if (!resumed) {
        return false
    }

    // Without a design, nothing is patched but the call still counts as handled.
    val design = design ?: return true
    val applied = withContext(Dispatchers.IO) {
        runCatching {
            clashManager.patchMode(mode)
        }.isSuccess
    }
    // A failed patch leaves the shown mode untouched and is not reported as failure.
    if (!applied) {
        return true
    }

    withContext(Dispatchers.Main) {
        // Rechecked because the screen may pause while the patch runs.
        if (resumed) {
            design.updateMode(mode)
        }
    }
    return true
}
