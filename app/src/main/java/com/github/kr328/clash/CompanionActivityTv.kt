/*
 * The companion screen in its TV form (QR card, enable row, PIN button, pairings) on any device,
 * for a television entry that opens it directly.
 */
package com.github.kr328.clash

class CompanionActivityTv : CompanionActivity() {
    override val tvScreen: Boolean
        get() = true
}
