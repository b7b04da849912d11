/*
 * The main screen's import entry points that the home import sheet calls on the activity: a
 * subscription URL imported under a name the user typed, the QR scanner and its URL import, the
 * companion screen, the apps that bypass the VPN and the profile editor. Beside them the small helpers the profile
 * actions use: the URL check for clipboard text, the picked file's display name and the copy of a
 * picked document into the profile's files.
 */
package com.github.kr328.clash

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.io.FileNotFoundException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports the subscription at [url] as a URL profile called [name]: creates and commits it with a
 * progress dialog (a failed commit shows the failure dialog and ends the import), then activates
 * it, or opens its properties when it is not imported, and refreshes the dashboard.
 */
internal suspend fun MainActivity.importSubscriptionFromUrl(name: String, url: String) {
    val uuid = withProfile { create(Profile.Type.Url, name, url) }
    try {
        themedContext.commitProfileWithProgress(uuid)
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { ImportCommitFailureDialog(profileActions, e, uuid).show() }
        return
    }
    val loaded = withProfile { queryByUUID(uuid) }
    val currentDesign = design
    if (loaded == null || !loaded.imported) {
        profileActions.launchProperties(uuid)
    } else {
        withProfile { setActive(loaded) }
        proxyRuntime.ensureGlobalSelectionSafeWithRetry()
        currentDesign?.showToast(getString(R.string.import_done_named, name), ToastDuration.Long)
    }
    if (currentDesign != null) dashboard.fetch(currentDesign)
}

/**
 * Imports the subscription [url] read from a QR code as the clipboard import does: named from the
 * link, then from the subscription. A link that arrives while no main screen is shown is dropped.
 */
internal suspend fun MainActivity.startHttpMode(url: String) {
    val currentDesign = design ?: return
    profileActions.importSubscriptionFromUrl(currentDesign, url)
}

/** Starts the QR scanner; its result arrives in [MainActivity.scanLauncher]. */
internal fun MainActivity.importFromQr() {
    scanLauncher.launch(null)
}

/**
 * Opens the companion screen: pairing when no agent is paired, the remote control of the only
 * paired agent, or the list of paired agents. The agents are read on each call.
 */
internal fun MainActivity.openCompanionHub() {
    val agents = ControllerStore(this).load()
    val intent: Intent = when (agents.size) {
        0 -> CompanionActivity::class.intent
        1 -> CompanionRemoteActivity::class.intent
            .putExtra("companion_device_id", agents.single().deviceId)
        else -> CompanionControlActivity::class.intent
    }
    startActivity(intent)
}

/** The apps that bypass the VPN: the access-control list while it excludes the apps selected. */
internal val MainActivity.bypassVpnPackages: Collection<String>
    get() {
        val store = ServiceStore(this)
        return if (store.accessControlMode == AccessControlMode.DenySelected) store.accessControlPackages else emptySet()
    }

/** Opens the properties editor of profile [uuid]. */
internal fun MainActivity.openEditor(uuid: UUID) {
    startActivity(PropertiesActivity::class.intent.apply { setUUID(uuid) })
}

/** True for an http or https URL with a host, the sources a URL profile can fetch from. */
internal fun isAllowedUrlProfileSource(url: String): Boolean {
    val uri = Uri.parse(url.trim())
    val scheme = uri.scheme?.lowercase()
    return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
}

/** The display name of the picked document, or null when the provider gives none. */
internal val Uri.fileName: String?
    get() = Global.application.contentResolver
        .query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }

/** Copies the document [source] into the document [target], replacing its contents. */
internal suspend fun ContentResolver.copyContentTo(source: Uri, target: Uri) = withContext(Dispatchers.IO) {
    val input = openInputStream(source) ?: throw FileNotFoundException("Unable to open $source")
    input.use { i ->
        val output = openOutputStream(target, "wt") ?: throw FileNotFoundException("Unable to open $target")
        output.use { o -> i.copyTo(o) }
    }
}
