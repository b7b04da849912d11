/*
 * Stores a new desync overlay line on the main thread and rerenders the active profile card only
 * when the value changed.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.util.renderActiveProfileCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDesign.setDesyncOverlayLine(line: String?) {
    withContext(Dispatchers.Main) {
        if (desyncOverlayLine == line) return@withContext
        desyncOverlayLine = line
        renderActiveProfileCard(this@setDesyncOverlayLine, activeProfileForQuickActions)
    }
}
