/*
 * Shows the about screen with the app and core version values, launched as a coroutine in the
 * caller's scope.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.AboutVersions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MainDesign.showAboutAction(
    scope: CoroutineScope,
    updates: MainAppUpdates,
) {
    scope.launch {
        showAbout(AboutVersions.app, AboutVersions.core)
    }
}
