/*
 * Wires the profile rows and cards of both lists, and their node pickers, to the screen: they show
 * the engine's groups the screen holds; a row's menu button, a group shown or pinged, a node
 * chosen, pinged or asked for its YAML go to the dashboard as requests (the card callbacks
 * MainDesignProfilePairCallback and 6, PingAllCallback), and the cards'
 * expand controls run the profile callbacks (MainDesignArgumentCallback).
 */
package com.github.kr328.clash.design

/** Hands both profile adapters the screen's group details and the callbacks of rows, cards and picker. */
internal fun MainDesign.bindProfileCards() {
    for (adapter in listOf(profileAdapter, tabProfileAdapter)) {
        adapter.proxyDetails = proxyDetails
        adapter.onMenu = MainDesignProfilePairCallback(this, 0)
        adapter.onVisibleGroup = MainDesignProfilePairCallback(this, 1)
        adapter.onProxyNodeSelected = MainDesignProfileTripleCallback(this, 0)
        adapter.onPingNode = MainDesignProfileTripleCallback(this, 1)
        adapter.onProxyYaml = MainDesignProfileTripleCallback(this, 3)
        adapter.onPingNodes = PingAllCallback(this, 0)
    }
    // A home card expands and opens its picker; a card of the Profiles tab toggles.
    profileAdapter.cards.onExpand = MainDesignArgumentCallback(this, 8)
    profileAdapter.cards.onServer = MainDesignArgumentCallback(this, 8)
    tabProfileAdapter.cards.onExpand = MainDesignArgumentCallback(this, 4)
}
