/*
 * The new-profile screen: lists the ways to create a profile and carries out the one picked. A
 * file is picked and copied into a new file profile, a URL profile starts empty, a scanned QR code
 * gives a URL profile with its link; each then opens in the properties screen, where it is named,
 * checked and committed. Desync-only profiles are made in the desync settings, and another app's
 * entry opens that app.
 */
package com.github.kr328.clash

import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import com.github.kr328.clash.common.constants.Authorities
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.NewProfileDesign
import com.github.kr328.clash.design.model.ProfileProvider
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.qr.ScanQrCode
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.AsyncNameResolver
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NewProfileActivity : BaseActivity<NewProfileDesign>() {
    /** The QR scanner; the text of the code arrives in [importScannedProfile]. */
    private val scanLauncher = registerForActivityResult(ScanQrCode(this)) { content ->
        launch { importScannedProfile(content) }
    }

    override suspend fun main() {
        val design = NewProfileDesign(this)
        design.patchProviders(
            listOf(
                ProfileProvider.File(this),
                ProfileProvider.Url(this),
                ProfileProvider.QR(this),
                ProfileProvider.Desync(this),
            )
        )
        setContentDesign(design)

        while (isActive) {
            when (val request = design.requests.receive()) {
                is NewProfileDesign.Request.Create -> try {
                    create(request.provider)
                } catch (e: Exception) {
                    design.showExceptionToast(e)
                }
                is NewProfileDesign.Request.LaunchScanner -> scanLauncher.launch(null)
                is NewProfileDesign.Request.OpenDetail -> startActivity(request.provider.intent)
            }
        }
    }

    /** Creates a profile through [provider] and opens it in the properties screen. */
    private suspend fun create(provider: ProfileProvider) {
        when (provider) {
            is ProfileProvider.File -> {
                val source = startActivityForResult(ActivityResultContracts.GetContent(), "*/*") ?: return
                val name = source.fileName?.substringBeforeLast('.')?.trim()?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.new_profile)
                val uuid = withProfile { create(Profile.Type.File, name, "") }
                contentResolver.copyContentTo(
                    source,
                    DocumentsContract.buildDocumentUri(Authorities.FILES_PROVIDER, "$uuid/config.yaml"),
                )
                openProperties(uuid)
            }
            is ProfileProvider.Url -> openProperties(withProfile { create(Profile.Type.Url, getString(R.string.new_profile), "") })
            is ProfileProvider.Desync -> startActivity(DesyncSettingsActivity::class.intent)
            is ProfileProvider.External -> startActivity(provider.intent)
            else -> Unit
        }
    }

    /**
     * Makes a URL profile of the scanned [content] (a URL, or a `clash://` / `clashmeta://` link
     * that carries one) named from the link, and opens it in the properties screen. Nothing
     * scanned, or a link without a URL, does nothing.
     */
    suspend fun importScannedProfile(content: String?) {
        if (content.isNullOrBlank()) return
        val link = content.trim().toUri()
        val url = when (link.scheme?.lowercase()) {
            "clash", "clashmeta" -> link.getQueryParameter("url")
                ?: link.getQueryParameter("config")
                ?: link.getQueryParameter("subscription")
                ?: link.getQueryParameter("link")
            else -> content.trim()
        } ?: return
        // Only the name guessed from the link is used; the properties screen fetches the rest.
        val naming = AsyncNameResolver.start(this, this, url)
        naming.betterName.cancel()
        openProperties(withProfile { create(Profile.Type.Url, naming.preliminaryName, url) })
    }

    private fun openProperties(uuid: UUID) {
        startActivity(PropertiesActivity::class.intent.apply { setUUID(uuid) })
        finish()
    }
}
