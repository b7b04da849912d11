/*
 * Sends a profile's source and name to a paired agent and reports the outcome as a toast.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionClient
import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CompanionActivity.shareSubscriptionToAction(agent: ControllerStore.PairedAgent, profile: Profile) {
    try {
        // The request carries this device's id and display name from the store.
        val client = CompanionClient(agent, store.deviceId, store.displayName)
        withContext(Dispatchers.IO) { client.subscription(profile.source, profile.name) }
        design?.showToast(R.string.companion_shared, ToastDuration.Short)
    } catch (e: CompanionError) {
        // A CompanionError shows its own message, or the generic failure text when that is null;
        // any other exception is reported as unreachable.
        design?.showToast(e.message ?: getString(R.string.companion_request_failed), ToastDuration.Long)
    } catch (e: Exception) {
        design?.showToast(R.string.companion_unreachable, ToastDuration.Long)
    }
}
