/*
 * Delegates straight to runSession, so it returns only when runSession does.
 */
package com.github.kr328.clash

internal suspend fun CompanionRemoteActivity.launchSession() {
    runSession()
}
