package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

/**
 * Engine-ready check: true when the engine reports at least one proxy group.
 */
internal class PingSingleNodeEngineReady {
    /**
     * Non-selectable groups are counted too, so any loaded group means ready.
     */
    suspend operator fun invoke(m: IClashManager): Boolean =
        m.queryProxyGroupNames(excludeNotSelectable = false).isNotEmpty()
}
