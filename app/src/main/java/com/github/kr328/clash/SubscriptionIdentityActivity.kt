/*
 * The subscription identity screen: shows the hardware id the app sends with every subscription
 * fetch, the link schemes it takes subscriptions from and the device headers behind the id, copies
 * each to the clipboard, and opens the operator API description in a browser.
 */
package com.github.kr328.clash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import com.github.kr328.clash.common.util.SubscriptionRequestHeaders
import com.github.kr328.clash.design.SubscriptionIdentityDesign
import com.github.kr328.clash.design.SubscriptionIdentityDesign.Request
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive

class SubscriptionIdentityActivity : BaseActivity<SubscriptionIdentityDesign>() {
    override suspend fun main() {
        val design = SubscriptionIdentityDesign(this)
        setContentDesign(design)
        design.binding.header.screenTitle.text = title

        val headers = SubscriptionRequestHeaders.headerMap(this)
        val hwid = headers["x-hwid"].orEmpty()
        val schemes = getString(R.string.subscription_identity_schemes)
        val diagnostics = headers.entries.joinToString("\n") { "${it.key}: ${it.value}" }
        design.binding.textHwid.text = hwid
        design.binding.textSchemeList.text = schemes
        design.binding.textHwidDiagnostics.text = diagnostics

        while (isActive) {
            when (val request = design.requests.receive()) {
                Request.CopyHwid -> copy(design, hwid)
                Request.CopySchemes -> copy(design, schemes)
                Request.CopyHwidDiagnostics -> copy(design, diagnostics)
                is Request.OpenUrl ->
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url)))
                    } catch (_: android.content.ActivityNotFoundException) {
                        design.showToast(getString(R.string.subscription_identity_no_browser, request.url), ToastDuration.Long)
                    }
            }
        }
    }

    /** Puts [text] on the clipboard and says so. */
    private suspend fun copy(design: SubscriptionIdentityDesign, text: String) {
        getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText(getString(R.string.subscription_identity), text))
        design.showToast(R.string.copied, ToastDuration.Short)
    }
}
