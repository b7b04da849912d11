/*
 * The network settings screen: the VPN switch, security (hardening, geo mirrors, REALITY),
 * the local proxy with its credentials (shown after the device confirms the user), the VPN
 * service options (bypass, DNS, IPv6, system proxy) and the TUN stack, built by
 * NetworkSettingsScreenBuilder. While the proxy runs the VPN options are disabled.
 */
package com.github.kr328.clash.design

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.service.store.ServiceStore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R

class NetworkSettingsDesign(
    activity: NetworkSettingsActivity,
    uiStore: UiStore,
    serviceStore: ServiceStore,
    /** Whether the VPN options are locked (the proxy runs). */
    disabled: Boolean,
) : Design<Unit>(activity) {
    /** The screen's views; the preferences sit in [DesignSettingsCommonBinding.content]. */
    val binding: DesignSettingsCommonBinding = DesignSettingsCommonBinding
        .inflate(LayoutInflater.from(activity), activity.root, false)
        .also { it.surface = surface }

    override val root: View
        get() = binding.root

    init {
        binding.header.screenTitle.text = activity.title
        val builder = NetworkSettingsScreenBuilder(uiStore, serviceStore, this, activity, disabled)
        binding.content.addView(preferenceScreen(activity) { builder(this) }.root)
    }

    /**
     * Asks the device to confirm the user (biometrics, or the screen lock where the system offers
     * it) and then shows the local proxy credentials. A device with no way to confirm shows them
     * at once.
     */
    fun revealLocalProxyCredentials(activity: NetworkSettingsActivity, store: ServiceStore) {
        val authenticators = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL
        } else {
            Authenticators.BIOMETRIC_WEAK
        }
        if (BiometricManager.from(activity).canAuthenticate(authenticators) != BiometricManager.BIOMETRIC_SUCCESS) {
            showLocalProxyCredentials(activity, store)
            return
        }
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.local_proxy_credentials))
            .setSubtitle(activity.getString(R.string.local_proxy_credentials_confirm))
            .setAllowedAuthenticators(authenticators)
            .apply {
                if (authenticators and Authenticators.DEVICE_CREDENTIAL == 0) {
                    setNegativeButtonText(activity.getString(android.R.string.cancel))
                }
            }
            .build()
        BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            NetworkSettingsDesignRevealCallback(this, activity, store),
        ).authenticate(info)
    }

    companion object {
        /** Shows [text] in a dialog titled [titleRes] over [activity]. */
        fun showLocalProxyCredentials(titleRes: Int, activity: NetworkSettingsActivity, text: String) {
            MaterialAlertDialogBuilder(activity)
                .setTitle(titleRes)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        /** Shows the local proxy's address, user name and password from [store]. */
        fun showLocalProxyCredentials(activity: NetworkSettingsActivity, store: ServiceStore) {
            showLocalProxyCredentials(
                R.string.local_proxy_credentials,
                activity,
                activity.getString(
                    R.string.local_proxy_credentials_text,
                    "127.0.0.1:${store.localProxyPort}",
                    store.localProxyUsername,
                    store.localProxyPassword,
                ),
            )
        }
    }
}
