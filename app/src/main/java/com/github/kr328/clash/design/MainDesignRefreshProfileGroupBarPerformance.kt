/*
 * Redraws the group bar of the open node picker on the main thread, so the group a card now shows
 * appears with its nodes' latest delays.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Redraws the open node picker; does nothing while none is open. */
suspend fun MainDesign.refreshProfileGroupBarPerformance() {
    withContext(Dispatchers.Main) {
        nodePickerRender?.invoke()
    }
}
