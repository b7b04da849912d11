/*
 * The companion screen's small handlers as function values: the TV enable row's (stores the
 * choice, starts or stops the gateway service, redraws the TV screen), the phone switch's (starts
 * or stops the service only; the switch stores the choice itself), a pairing row's revoke, and the
 * device list's open-remote.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.ui.CompanionTvDesign
import com.github.kr328.clash.companion.ui.CompanionTvDesign.Paired

/**
 * Switch handler for the TV companion screen. Unlike CompanionActivityGatewayToggle, it also
 * remembers the choice and redraws the TV design.
 */
internal class CompanionActivityMainTv(private val receiver: CompanionActivity) : (Boolean) -> Unit {
    /**
     * The redraw at the end runs only when the current design is a CompanionTvDesign. On any other
     * design the as? cast yields null and nothing is redrawn.
     */
    override fun invoke(enabled: Boolean) {
        // The preference is saved first. apply updates the in-memory value at once and writes to
        // disk in the background, so any read of "agent_enabled" after this line already sees the
        // new value.
        receiver.store.prefs.edit().putBoolean("agent_enabled", enabled).apply()
        if (enabled) {
            // On is started through the compat helper as a foreground service.
            receiver.startForegroundServiceCompat(
                CompanionGatewayService::class.intent,
            )
        } else {
            // Off uses the same explicit intent, so both branches address the same service
            // component.
            receiver.stopService(CompanionGatewayService::class.intent)
        }
        (receiver.design as? CompanionTvDesign)?.let(receiver::refreshTv)
    }
}

/**
 * Only starts or stops the gateway service. It neither stores the choice nor redraws any design.
 */
internal class CompanionActivityGatewayToggle(private val receiver: CompanionActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            receiver.startForegroundServiceCompat(
                CompanionGatewayService::class.intent,
            )
        } else {
            receiver.stopService(CompanionGatewayService::class.intent)
        }
    }
}

/**
 * Turns a chosen paired device into a revoke confirmation.
 */
internal class CompanionActivityConfirmRevocation(private val receiver: CompanionActivity) : (Paired) -> Unit {
    override fun invoke(device: Paired) {
        // The device's tokenHash and label go to confirmRevoke with a callback. If that callback
        // is called, it checks the design at that moment and redraws only when it is still a
        // CompanionTvDesign.
        receiver.confirmRevoke(
            device.tokenHash,
            device.label,
            { (receiver.design as? CompanionTvDesign)?.let(receiver::refreshTv) },
        )
    }
}

/**
 * Opens the remote-control screen for a device ID.
 */
internal class CompanionControlActivityOpenRemote(private val receiver: CompanionControlActivity) : (String) -> Unit {
    override fun invoke(deviceId: String) {
        // An ID with no entry in the store ends here without launching anything.
        receiver.store.get(deviceId) ?: return
        // The remote activity receives only the ID, under the "companion_device_id" extra, not the
        // stored entry.
        receiver.startActivity(
            CompanionRemoteActivity::class.intent
                .putExtra("companion_device_id", deviceId),
        )
    }
}
