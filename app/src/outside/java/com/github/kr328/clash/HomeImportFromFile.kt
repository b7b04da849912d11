/*
 * Runs the file import of the given actions with the given design, adding no logic.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

/**
 * [MainProfileActions.importFromFile] 封装。
 */
class HomeImportFromFile(
    private val actions: MainProfileActions,
    private val design: MainDesign,
) {
    suspend fun run() {
        actions.importFromFile(design)
    }
}
