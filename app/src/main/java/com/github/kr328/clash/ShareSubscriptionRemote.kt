/*
 * Handles its request by starting the activity's subscription sharing.
 */
package com.github.kr328.clash

internal suspend fun CompanionRemoteActivity.shareSubscriptionRemote() {
    shareSubscription()
}
