/*
 * Permissions the app declares for itself.
 */
package com.github.kr328.clash.common.constants

object Permissions {
    /** Held only by this app (signature level); guards the app's self-broadcasts. */
    const val RECEIVE_SELF_BROADCASTS = "com.github.kr328.clash.permission.RECEIVE_SELF_BROADCASTS"
}
