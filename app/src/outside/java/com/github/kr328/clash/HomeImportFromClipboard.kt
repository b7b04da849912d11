/*
 * Runs the clipboard import of the given actions against the given design, adding nothing of its
 * own.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

/**
 * [MainProfileActions.importFromClipboard] 封装。
 */
class HomeImportFromClipboard(
    private val actions: MainProfileActions,
    private val design: MainDesign,
) {
    suspend fun run() {
        actions.importFromClipboard(design)
    }
}
