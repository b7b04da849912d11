/*
 * Hands a rejected companion session's error straight to the activity's onRejected handler,
 * returning its result.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError

internal suspend fun CompanionRemoteActivity.onSessionRejected(error: CompanionError) =
    onRejected(error)
