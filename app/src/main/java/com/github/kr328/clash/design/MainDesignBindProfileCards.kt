/*
 * Wires the profile rows and cards of both lists, and their node pickers, to the screen: they show
 * the engine's groups the screen holds; a row's menu button, a group shown or pinged, a node
 * chosen, pinged or asked for its YAML go to the dashboard as requests (the card callbacks
 * MainDesignProfilesKtExternalSyntheticLambda4 and 6, MainDesignProfilesLambda7), and the cards'
 * expand controls run the profile callbacks (MainDesignProfilesKtExternalSyntheticLambda1).
 */
package com.github.kr328.clash.design

/** Hands both profile adapters the screen's group details and the callbacks of rows, cards and picker. */
internal fun MainDesign.bindProfileCards() {
    for (adapter in listOf(profileAdapter, tabProfileAdapter)) {
        adapter.proxyDetails = proxyDetails
        adapter.onMenu = MainDesignProfilesKtExternalSyntheticLambda4(this, 0)
        adapter.onVisibleGroup = MainDesignProfilesKtExternalSyntheticLambda4(this, 1)
        adapter.onProxyNodeSelected = MainDesignProfilesKtExternalSyntheticLambda6(this, 0)
        adapter.onPingNode = MainDesignProfilesKtExternalSyntheticLambda6(this, 1)
        adapter.onProxyYaml = MainDesignProfilesKtExternalSyntheticLambda6(this, 3)
        adapter.onPingNodes = MainDesignProfilesLambda7(this, 0)
    }
    // A home card expands and opens its picker; a card of the Profiles tab toggles.
    profileAdapter.cards.onExpand = MainDesignProfilesKtExternalSyntheticLambda1(this, 8)
    profileAdapter.cards.onServer = MainDesignProfilesKtExternalSyntheticLambda1(this, 8)
    tabProfileAdapter.cards.onExpand = MainDesignProfilesKtExternalSyntheticLambda1(this, 4)
}
