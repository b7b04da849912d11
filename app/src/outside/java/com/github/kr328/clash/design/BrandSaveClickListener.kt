/*
 * Builds a new BrandManifest from the dialog's text fields and spinners when a dialog button is
 * pressed, saves it in BrandStore under the given UUID, and then signals MainDesign through
 * profileExpandChanged. The widgets are read at click time, so the saved manifest holds whatever
 * the user left in them.
 */
package com.github.kr328.clash.design

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.branding.BrandValidation
import com.github.kr328.clash.service.branding.BrandStore
import java.util.UUID

class BrandSaveClickListener(
    private val store: BrandStore,
    private val uuid: UUID,
    private val operatorName: EditText,
    private val tagline: EditText,
    private val accentColor: EditText,
    private val website: EditText,
    private val supportUrl: EditText,
    private val channelUrl: EditText,
    private val botUrl: EditText,
    private val privacyUrl: EditText,
    private val termsUrl: EditText,
    private val helpUrl: EditText,
    private val statusUrl: EditText,
    private val renewUrl: EditText,
    private val startUrl: EditText,
    private val userName: EditText,
    private val welcomeText: EditText,
    private val footerText: EditText,
    private val badgeText: EditText,
    private val enabledSpinner: Spinner,
    private val featuredSpinner: Spinner,
    private val verifiedSpinner: Spinner,
    private val manifest: BrandManifest,
    private val note: EditText,
    private val proxyGroupLayout: EditText,
    private val visibleSpinner: Spinner,
    private val design: MainDesign,
) : DialogInterface.OnClickListener {
    /**
     * Neither the dialog nor the button index is checked, so the save runs for whichever button
     * this listener is attached to.
     */
    override fun onClick(d: DialogInterface?, btn: Int) {
        // Every field is rebuilt from the widgets except lockConfigScript, which is copied from
        // the manifest passed in, so this dialog leaves it unchanged. The enabled, featured,
        // verified and visible spinners set the profile row, banner row, referral row and
        // published tray flags, and the proxy group layout text goes through
        // BrandValidation.parseProxyGroupLayout before it is stored.
        val updated = BrandManifest(
            operatorName = operatorName.readText(),
            tagline = tagline.readText(),
            website = website.readText(),
            supportUrl = supportUrl.readText(),
            accentColor = accentColor.readText(),
            telegramChannelUrl = channelUrl.readText(),
            telegramBotUrl = botUrl.readText(),
            privacyUrl = privacyUrl.readText(),
            termsUrl = termsUrl.readText(),
            helpUrl = helpUrl.readText(),
            serviceStatusUrl = statusUrl.readText(),
            renewUrl = renewUrl.readText(),
            startAppUrl = startUrl.readText(),
            userName = userName.readText(),
            welcomeText = welcomeText.readText(),
            footerText = footerText.readText(),
            badgeText = badgeText.readText(),
            hasProfileRow = enabledSpinner.readBool(),
            hasBannerRow = featuredSpinner.readBool(),
            hasReferralRow = verifiedSpinner.readBool(),
            lockConfigScript = manifest.lockConfigScript,
            note = note.readText(),
            proxyGroupLayout = BrandValidation.parseProxyGroupLayout(proxyGroupLayout.readText()),
            listInPublishedTray = visibleSpinner.readBool(),
        )

        // The manifest is written before the signal below is sent.
        store.setManifest(uuid, updated)
        // trySend does not suspend, so it can be called from this UI callback; its result is not
        // checked.
        design.profileExpandChanged.trySend(Unit)
    }
}
