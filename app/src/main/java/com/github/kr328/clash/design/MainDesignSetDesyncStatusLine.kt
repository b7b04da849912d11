/*
 * Stores a new desync status line on the main thread and rerenders the active profile card only
 * when the value differs.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.util.renderActiveProfileCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDesign.setDesyncStatusLine(line: String?) {
    withContext(Dispatchers.Main) {
        if (desyncStatusLine == line) return@withContext
        desyncStatusLine = line
        renderActiveProfileCard(this@setDesyncStatusLine, activeProfileForQuickActions)
    }
}
