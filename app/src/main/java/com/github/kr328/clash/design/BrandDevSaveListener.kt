/*
 * Dialog button handler that saves edited brand settings. It reads every text field and spinner of
 * the branding dialog, builds a new BrandManifest from them and stores it under the given UUID. It
 * then pings the design's profileExpandChanged channel so listeners can react to the change.
 */
package com.github.kr328.clash.design

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.branding.BrandValidation
import com.github.kr328.clash.service.branding.BrandStore
import java.util.UUID

class BrandDevSaveListener(
    private val store: BrandStore,
    private val uuid: UUID,
    private val nameInput: EditText,
    private val taglineInput: EditText,
    private val websiteInput: EditText,
    private val supportInput: EditText,
    private val communityInput: EditText,
    private val botInput: EditText,
    private val privacyInput: EditText,
    private val termsInput: EditText,
    private val helpInput: EditText,
    private val statusInput: EditText,
    private val renewInput: EditText,
    private val startAppInput: EditText,
    private val userInput: EditText,
    private val welcomeInput: EditText,
    private val bannerInput: EditText,
    private val footerInput: EditText,
    private val noteInput: EditText,
    private val flagASpinner: Spinner,
    private val flagBSpinner: Spinner,
    private val flagCSpinner: Spinner,
    private val manifest: BrandManifest,
    private val accentColorInput: EditText,
    private val proxyGroupLayoutInput: EditText,
    private val flagDSpinner: Spinner,
    private val design: MainDesign,
) : DialogInterface.OnClickListener {
    /**
     * The which argument is never checked, so every dialog button this listener is attached to
     * performs the save. The layout text is passed through BrandValidation.parseProxyGroupLayout
     * instead of being stored raw.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Rebuild the manifest from the dialog's fields; lockConfigScript is
        // carried over from the current manifest.
        val live = BrandManifest(
            nameInput.textOf(),
            taglineInput.textOf(),
            supportInput.textOf(),
            communityInput.textOf(),
            websiteInput.textOf(),
            botInput.textOf(),
            privacyInput.textOf(),
            termsInput.textOf(),
            helpInput.textOf(),
            statusInput.textOf(),
            renewInput.textOf(),
            startAppInput.textOf(),
            userInput.textOf(),
            welcomeInput.textOf(),
            bannerInput.textOf(),
            footerInput.textOf(),
            noteInput.textOf(),
            flagASpinner.boolValueOf(),
            flagBSpinner.boolValueOf(),
            flagCSpinner.boolValueOf(),
            manifest.lockConfigScript,
            accentColorInput.textOf(),
            BrandValidation.parseProxyGroupLayout(proxyGroupLayoutInput.textOf()),
            flagDSpinner.boolValueOf(),
        )

        // The manifest is stored before the signal is sent, so anything reacting to the signal
        // reads the new values.
        store.setManifest(uuid, live)
        // trySend does not suspend. If the channel cannot take the element the signal is lost, but
        // the saved manifest still stands.
        design.profileExpandChanged.trySend(Unit)
    }
}
