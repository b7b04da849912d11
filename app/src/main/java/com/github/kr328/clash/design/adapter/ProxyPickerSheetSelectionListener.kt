/*
 * What a node row of the proxy picker calls after its node was chosen.
 */
package com.github.kr328.clash.design.adapter

/** Called after a node row's node was chosen. */
typealias ProxyPickerSheetSelectionListener = () -> Unit
