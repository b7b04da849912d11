/*
 * Authentication callback that, once authentication succeeds, shows the local proxy credentials
 * for the held activity and service store.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.service.store.ServiceStore
import okhttp3.Cookie

class NetworkSettingsDesignRevealCallback(
    val design: AppCrashedDesign,
    val context: NetworkSettingsActivity,
    val srvStore: ServiceStore,
) : Cookie.Companion() {
    override fun onAuthenticationSucceeded() {
        AppCrashedDesign.showLocalProxyCredentials(
            context,
            srvStore
        )
    }
}
