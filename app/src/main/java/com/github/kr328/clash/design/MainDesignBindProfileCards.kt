/*
 * Wires the profile cards of both lists to the screen: they show the engine's groups the screen
 * holds, a node chosen or a group shown on a card goes to the dashboard as a request, and the
 * cards' expand controls run the profile callbacks (MainDesignProfilesKtExternalSyntheticLambda1).
 */
package com.github.kr328.clash.design

/** Hands both profile adapters the screen's group details and the cards' callbacks. */
internal fun MainDesign.bindProfileCards() {
    for (adapter in listOf(profileAdapter, tabProfileAdapter)) {
        adapter.proxyDetails = proxyDetails
        adapter.onProxyNodeSelected = { p, group, name -> patchHomeProxyRequests.trySend(Triple(p, group, name)) }
        adapter.onVisibleGroup = { p, group -> profileVisibleGroupChanged.trySend(p to group) }
    }
    // A home card expands and opens its picker; a card of the Profiles tab toggles.
    profileAdapter.cards.onExpand = MainDesignProfilesKtExternalSyntheticLambda1(this, 8)
    profileAdapter.cards.onServer = MainDesignProfilesKtExternalSyntheticLambda1(this, 8)
    tabProfileAdapter.cards.onExpand = MainDesignProfilesKtExternalSyntheticLambda1(this, 4)
}
