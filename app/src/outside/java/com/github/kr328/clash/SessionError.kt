/*
 * Passes a companion error unchanged to the activity's rejection handler.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError

internal suspend fun CompanionRemoteActivity.handleSessionError(e: CompanionError) {
    onRejected(e)
}
