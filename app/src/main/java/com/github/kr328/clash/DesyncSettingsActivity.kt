/*
 * Lets the user set up a new desync-only profile, edit one, or edit the desync overlay of another
 * profile, with the mode chosen from the intent's UUID and the stored profile. main loads the
 * desync catalog from the clash side, builds a form from stored settings, and binds it to the
 * design. It then loops on design requests, sending each Submit to create, save or saveOverlay.
 * Each write path rejects an empty form, marks the design busy, calls the profile service, and
 * reports errors through showFailure. Busy is always cleared in a finally block.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.core.model.DesyncCatalog
import com.github.kr328.clash.design.DesyncSettingsDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.DesyncOverlayState
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.util.DesyncOverlay
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class DesyncSettingsActivity : BaseActivity<DesyncSettingsDesign>() {
    override suspend fun main() {
        // A UUID that no longer matches a stored profile closes the activity at once instead of
        // falling back to setup.
        val uuid = intent.uuid
        val existing = uuid?.let { withProfile { queryByUUID(it) } }
        if (uuid != null && existing == null) {
            finish()
            return
        }

        // No UUID gives Setup, a desync-only profile gives Edit, and any other existing profile
        // gives Overlay.
        val mode = when {
            uuid == null -> DesyncSettingsDesign.Mode.Setup
            existing != null && existing.isDesyncOnly() -> DesyncSettingsDesign.Mode.Edit
            else -> DesyncSettingsDesign.Mode.Overlay
        }
        setTitle(
            getString(
                when (mode) {
                    DesyncSettingsDesign.Mode.Setup -> R.string.desync_only_title
                    DesyncSettingsDesign.Mode.Edit -> R.string.desync_settings
                    DesyncSettingsDesign.Mode.Overlay -> R.string.desync_overlay_title
                }
            )
        )

        // Overlay mode starts from the overlay state stored for this profile.
        val overlay = if (mode == DesyncSettingsDesign.Mode.Overlay && uuid != null) {
            val text = withProfile { readDesyncOverlay(uuid) }
            // A stored overlay that fails to parse falls back to an inactive "allow" state with no
            // settings, so the screen still opens.
            runCatching { DesyncOverlayState.json.decodeFromString(DesyncOverlayState.serializer(), text.orEmpty()) }
                .getOrNull() ?: DesyncOverlayState(null, "allow", false)
        } else null

        val design = DesyncSettingsDesign(this, mode)
        setContentDesign(design)

        val loaded = runCatching {
            // Unknown keys are ignored so that extra catalog fields do not make decoding fail.
            val json = Json { ignoreUnknownKeys = true }
            json.decodeFromString(DesyncCatalog.serializer(), withClash { queryDesyncCatalog() })
        }.onFailure { Log.w("Desync catalogs unavailable", it) }
        val catalog = loaded.getOrNull()
        // Without a catalog the design gets an empty form and stays busy, and Submit is ignored
        // below because catalog is null.
        if (catalog == null) {
            design.bind(
                DesyncRuleBuilder.form(DesyncProfileSettings(), emptyList(), null),
                emptyList(),
                null,
                null,
            )
            // The reason is the exception message, or its class name when the message is null, or
            // an empty string when nothing failed.
            val reason = loaded.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName }
            design.showMessage(getString(R.string.desync_unavailable, reason ?: ""))
            design.setBusy(true)
        } else {
            // Settings come first from the stored overlay, then from the profile's own desync
            // settings, then from defaults.
            val profileSettings = overlay?.overlay?.settings ?: DesyncProfileSettings.decode(existing?.desyncSettings) ?: DesyncProfileSettings()
            val form = DesyncRuleBuilder.form(profileSettings, catalog.services, catalog.presets)
            if (overlay != null) {
                design.overlayEnabled = overlay.active
            }
            design.bind(
                form,
                catalog.services,
                catalog.presets,
                catalog.capabilities,
            )
            // An overlay whose operator is "deny" shows the form but keeps it busy, so it cannot
            // be edited.
            if (overlay?.operator == "deny") {
                design.showMessage(design.context.getString(R.string.desync_overlay_denied))
                design.setBusy(true)
            }
        }

        while (isActive) {
            select<Unit> {
                // Activity events are received and dropped, so only design requests lead to
                // action.
                events.onReceive {
                }
                design.requests.onReceive {
                    when (it) {
                        DesyncSettingsDesign.Request.Submit -> {
                            // A Submit with no form, or with no catalog, does nothing.
                            val form = design.form ?: return@onReceive
                            if (catalog == null) return@onReceive
                            if (uuid == null) create(design, form)
                            else if (mode == DesyncSettingsDesign.Mode.Overlay) saveOverlay(design, uuid, form)
                            else save(design, uuid, form)
                        }
                    }
                }
            }
        }
    }

    private suspend fun create(
        design: DesyncSettingsDesign,
        form: DesyncRuleBuilder.Form,
    ) {
        // An empty selection is rejected before anything is encoded or written.
        if (form.isEmpty) {
            design.showMessage(R.string.desync_nothing_selected)
            return
        }
        val text = form.toSettings()
            .let { DesyncProfileSettings.json.encodeToString(DesyncProfileSettings.serializer(), it) }

        design.setBusy(true)
        try {
            // Validate the settings before creating the profile.
            withProfile { checkDesyncSettings(text) }?.let { showFailure(it); return }

            val uuid = withProfile { createDesyncOnly(getString(R.string.desync_profile_default_name), text) }
            try {
                // If commit fails, the new profile is deleted, and any error from that delete is
                // ignored. This way a failed setup leaves no half-made profile behind. A blank
                // message falls back to the exception's class name.
                commitProfileWithProgress(uuid)
            } catch (e: Exception) {
                runCatching { withProfile { delete(uuid) } }
                showFailure(e.message?.takeIf(String::isNotBlank) ?: e.javaClass.simpleName)
                return
            }
            // Only a profile that shows as imported after commit is made active.
            withProfile { queryByUUID(uuid) }
                ?.takeIf { it.imported }
                ?.let { withProfile { setActive(it) } }
            setResult(RESULT_OK)
            finish()
        } finally {
            // This also runs after the early return on a validation failure and after finish, so
            // busy never stays set.
            design.setBusy(false)
        }
    }

    private suspend fun save(
        design: DesyncSettingsDesign,
        uuid: java.util.UUID,
        form: DesyncRuleBuilder.Form,
    ) {
        if (form.isEmpty) {
            design.showMessage(R.string.desync_nothing_selected)
            return
        }
        design.setBusy(true)
        try {
            // updateDesyncSettings returns null on success and an error text otherwise.
            val error = withProfile {
                updateDesyncSettings(
                    uuid,
                    form.toSettings()
                        .let { DesyncProfileSettings.json.encodeToString(DesyncProfileSettings.serializer(), it) },
                )
            }
            if (error != null) showFailure(error) else {
                // A successful save clears any earlier error text before showing the toast.
                design.showMessage(null)
                design.showToast(R.string.desync_saved, ToastDuration.Short)
            }
        } finally {
            design.setBusy(false)
        }
    }

    private suspend fun saveOverlay(
        design: DesyncSettingsDesign,
        uuid: java.util.UUID,
        form: DesyncRuleBuilder.Form,
    ) {
        // An empty form is rejected only while the overlay is enabled, so the overlay can be
        // switched off with nothing selected.
        if (design.overlayEnabled && form.isEmpty) {
            design.showMessage(design.context.getString(R.string.desync_nothing_selected))
            return
        }
        // The enabled switch and the form settings are stored together, so turning the overlay off
        // keeps its settings.
        val overlay = DesyncOverlay(design.overlayEnabled, form.toSettings())
        design.setBusy(true)
        try {
            val error = withProfile {
                writeDesyncOverlay(
                    uuid,
                    DesyncOverlayState.json.encodeToString(DesyncOverlay.serializer(), overlay),
                )
            }
            if (error != null) showFailure(error) else {
                design.showMessage(null)
                design.showToast(R.string.desync_saved, ToastDuration.Short)
            }
        } finally {
            design.setBusy(false)
        }
    }

    /**
     * The reason is shown inline and also in a dialog, and the dialog is built on the Main
     * dispatcher because it touches views.
     */
    private suspend fun showFailure(reason: String) {
        design?.showMessage(reason)
        withContext(Dispatchers.Main) {
            MaterialAlertDialogBuilder(this@DesyncSettingsActivity)
                .setTitle(R.string.desync_failed_title)
                .setMessage(reason)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
