/*
 * Saves every stored agent except the ones whose deviceId matches the current agent. If several
 * share that id, all are dropped; an unknown id leaves the list as it was.
 */
package com.github.kr328.clash

import kotlinx.coroutines.CoroutineScope

// Removes the current agent from the stored pairings.
class CompanionRemoteActivitySaveAgents(
    private val activity: CompanionRemoteActivity,
) {
    suspend fun invoke(scope: CoroutineScope) {
        val store = activity.store
        val agent = activity.agent
        val others = store.load().filterNot { it.deviceId == agent.deviceId }
        store.save(others)
    }
}
