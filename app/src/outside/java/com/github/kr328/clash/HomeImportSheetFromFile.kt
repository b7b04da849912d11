/*
 * Runs the import-from-file choice by handing the main design to the shared profile actions.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

internal class HomeImportSheetFromFile(
    private val actions: MainProfileActions,
    private val design: MainDesign,
) {
    suspend fun run() {
        actions.importFromFile(design)
    }
}
