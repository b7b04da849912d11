/*
 * Clears the proxy details held by both the profile adapter and the tab profile adapter.
 */
package com.github.kr328.clash.design

class ClearProxyDetails(
    private val design: MainDesign,
) {
    suspend operator fun invoke() {
        design.profileAdapter.clearProxyDetails()
        design.tabProfileAdapter.clearProxyDetails()
    }
}
