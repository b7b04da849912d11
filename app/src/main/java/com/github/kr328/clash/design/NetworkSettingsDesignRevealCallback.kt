/*
 * Authentication callback that, once authentication succeeds, shows the local proxy credentials
 * for the held activity and service store.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.service.store.ServiceStore
import androidx.biometric.BiometricPrompt

class NetworkSettingsDesignRevealCallback(
    val design: NetworkSettingsDesign,
    val context: NetworkSettingsActivity,
    val srvStore: ServiceStore,
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        NetworkSettingsDesign.showLocalProxyCredentials(
            context,
            srvStore
        )
    }
}
