package com.github.kr328.clash.design

/**
 * Records the link state and reapplies link-dependent views.
 */
class SetLinkAction(
    private val design: CompanionRemoteDesign,
    private val state: Int,
) : () -> Unit {
    override fun invoke(): Unit = with(design) {
        link = state
        applyLink()
        // the picker follows live updates only while the link is live
        picker?.setLive(state == CompanionRemoteDesign.LINK_ALIVE)
    }
}
