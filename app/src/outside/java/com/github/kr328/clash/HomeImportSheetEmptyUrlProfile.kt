/*
 * Runs the empty-URL profile choice by passing the actions' activity to
 * createEmptyUrlProfileAndOpenEditor.
 */
package com.github.kr328.clash

internal class HomeImportSheetEmptyUrlProfile(
    private val actions: MainProfileActions,
) {
    suspend fun run() {
        createEmptyUrlProfileAndOpenEditor(actions.activity)
    }
}
