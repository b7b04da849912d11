/*
 * Wraps single receivers as Kotlin function values so toggles and clicks can be handed
 * around as plain lambdas. The boolean handlers start or stop the companion gateway foreground
 * service, and one of them also stores the choice and redraws the TV design. (The protocol
 * decoders that stood here are in companion/protocol/ControlDecoders.kt.)
 */
package com.github.kr328.clash

import android.content.pm.PackageManager
import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.common.constants.Components
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.companion.agent.CompanionEventHub
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.ui.CompanionTvDesign
import com.github.kr328.clash.companion.ui.CompanionTvDesign.Paired

/**
 * Forwards a token hash unchanged to the event hub's dropToken.
 */
internal class CompanionEventHubDropToken(private val receiver: CompanionEventHub) : (String) -> Unit {
    override fun invoke(tokenHash: String) {
        receiver.dropToken(tokenHash)
    }
}
