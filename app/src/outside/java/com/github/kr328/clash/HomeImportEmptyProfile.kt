/*
 * Asks the actions' activity to create an empty URL profile and open its editor.
 */
package com.github.kr328.clash

/**
 * 新建空 URL 配置并打开编辑器（[createEmptyUrlProfileAndOpenEditor]）。
 */
class HomeImportEmptyProfile(
    private val actions: MainProfileActions,
) {
    suspend fun run() {
        val am = actions.activity
        am.createEmptyUrlProfileAndOpenEditor()
    }
}
