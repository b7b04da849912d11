/*
 * Lazily provides CompanionActivity's helpers: classId 0 builds a CompanionStore and 1 a
 * PairingStore. Any other classId refreshes the TV screen when the design is a CompanionTvDesign.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.agent.PairingStore
import com.github.kr328.clash.companion.ui.CompanionTvDesign

class CompanionActivityHelperFactory(
    val activity: CompanionActivity,
    val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> CompanionStore(activity)
            1 -> PairingStore(activity)
            else -> run {
                (activity.design as? CompanionTvDesign)?.let { activity.refreshTv(it) }

                Unit
            }
        }
    }
}
