/*
 * Tearing down the pairing is handed wholly to the activity's forget(), with no extra steps.
 */
package com.github.kr328.clash

/** Tear down the pairing. */
internal suspend fun CompanionRemoteActivity.forgetRemote() {
    forget()
}
