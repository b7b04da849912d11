/*
 * Lets the user create and remove merged select groups for the profile whose UUID comes from the
 * launching intent. main resolves the UUID, installs the design, fills the summary once, then
 * handles design requests one at a time until the coroutine stops. refreshSummary reads provider
 * YAML, labels and config through withProfile, then rebuilds views on the main thread. The add and
 * remove paths each turn a dialog into a suspending result, fetch a YAML preview, and pass
 * showYamlPreview a callback that reruns refreshSummary.
 */
package com.github.kr328.clash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.WindowCompat
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.design.ProxyProviderMergedGroupDesign
import com.github.kr328.clash.design.ProxyProviderMergedGroupDesign.Request
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.service.util.ProxyGroupsYamlPreview
import com.github.kr328.clash.service.util.ProxyProvidersUi
import com.github.kr328.clash.util.showYamlPreview
import com.github.kr328.clash.util.withProfile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import java.util.UUID
import kotlin.coroutines.resume

class ProxyProviderMergedGroupActivity : BaseActivity<ProxyProviderMergedGroupDesign>() {
    override suspend fun main() {
        val uuid =
            this.intent.uuid ?: run {
                // Without a UUID there is nothing to edit, so the screen closes before any design
                // is attached.
                finish()
                return
            }
        val design = ProxyProviderMergedGroupDesign(this)
        setContentDesign(design)

        refreshSummary(uuid, design)

        while (isActive) {
            // Each request is handled to completion before the next is received, so while a dialog
            // or preview is pending, further requests stay queued.
            select<Unit> {
                design.requests.onReceive {
                    when (it) {
                        Request.SaveGroup -> {
                            addMergedSelectGroup(uuid, design)
                        }

                        Request.Back -> {
                            finish()
                        }

                        Request.Refresh -> {
                            refreshSummary(uuid, design)
                        }

                        is Request.RemoveMergedGroup -> {
                            // These requests come from the remove buttons that refreshSummary
                            // attaches to each listed group.
                            confirmRemoveMergedGroup(uuid, design, it.name)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds two views: the numbered key list built from the provider rows, and the list of
     * existing merged groups parsed from the profile config.
     */
    suspend fun refreshSummary(uuid: UUID, design: ProxyProviderMergedGroupDesign) {
        val yaml = withProfile { readProxyProvidersYaml(uuid) }
        val labelsJson = withProfile { readProxyProviderLabelsJson(uuid) }
        val rows = ProxyProvidersUi.parseRows(yaml, ProxyProvidersUi.parseLabelsJson(labelsJson))
        // A null config becomes an empty string, which takes the blank branch below and yields no
        // merged names.
        val configYaml = withProfile { readConfigYaml(uuid) } ?: ""
        val mergedNames =
            if (configYaml.isBlank()) {
                emptyList()
            } else {
                // Any failure while decoding the snapshot yields an empty list, so the screen
                // shows the empty state instead of an error.
                runCatching {
                    val snapshot =
                        Clash.decodeSnapshotEnvelope(Bridge.nativeParseProfileSnapshotFromBytes(configYaml))
                    snapshot.proxyGroups
                        .filter {
                            it["use"] is JsonArray && (it["use"] as JsonArray).isNotEmpty()
                        }.mapNotNull { ProxyGroupsYamlPreview.stringField(it, "name") }
                }.getOrDefault(emptyList())
            }
        // All view changes run on the main thread, while the reads above run in the caller's
        // context.
        withContext(Dispatchers.Main) {
            if (rows.isEmpty()) {
                design.summaryKeys.text = getString(R.string.proxy_providers_keys_empty)
            } else {
                design.summaryKeys.text =
                    rows.mapIndexed { index, row ->
                        val key = "sub${index + 1}"
                        val title = row.title.trim().ifEmpty { key }
                        getString(R.string.proxy_providers_key_line, key, title)
                    }.joinToString("\n")
            }
            val container = design.mergedExistingList
            // Old rows are cleared first so that repeated refreshes do not stack duplicate
            // entries.
            container.removeAllViews()
            design.mergedExistingEmpty.visibility =
                if (mergedNames.isEmpty()) View.VISIBLE else View.GONE
            if (mergedNames.isNotEmpty()) {
                val inflater = LayoutInflater.from(design.context)
                for (name in mergedNames) {
                    val row =
                        inflater.inflate(R.layout.design_proxy_provider_merged_existing_row, container, false)
                    row.findViewById<TextView>(R.id.group_name).text = name
                    row.findViewById<View>(R.id.btn_remove).setOnClickListener {
                        // trySend is used because a click listener cannot suspend. The request is
                        // later picked up by the loop in main.
                        design.requests.trySend(Request.RemoveMergedGroup(name))
                    }
                    container.addView(row)
                }
            }
        }
    }

    /**
     * Builds a merged select group over every provider row that has an http(s) URL. The user names
     * it in a dialog, and the resulting YAML is shown for preview.
     */
    private suspend fun addMergedSelectGroup(uuid: UUID, design: ProxyProviderMergedGroupDesign) {
        val yaml = withProfile { readProxyProvidersYaml(uuid) }
        val labelsJson = withProfile { readProxyProviderLabelsJson(uuid) }
        // Only rows with an http(s) subscription URL can take part in the merged group
        val rows =
            ProxyProvidersUi.parseRows(yaml, ProxyProvidersUi.parseLabelsJson(labelsJson)).withIndex().filter {
                val u = it.value.url.trim()
                u.isNotEmpty() &&
                    (u.startsWith("http://") || u.startsWith("https://"))
            }
        if (rows.isEmpty()) {
            design.showToast(R.string.proxy_providers_relay_need_rows, ToastDuration.Long)
            return
        }
        val list = yaml ?: ""
        // The saved provider YAML must contain "sub1", meaning at least one keyed provider has
        // already been saved.
        if (list.isBlank() || !list.contains("sub1")) {
            design.showToast(R.string.proxy_providers_relay_save_first, ToastDuration.Long)
            return
        }
        // Keys keep each row's position in the full list, matching the numbering in the summary.
        val keys = rows.map { "sub${it.index + 1}" }
        // A null result, from cancel or any other dismissal, ends the flow silently through the
        // elvis return.
        val mergedName =
            withContext(Dispatchers.Main) {
                // Positive resumes with the typed text and dismissal resumes with null. The
                // isActive checks stop a second resume when dismissal follows the positive click.
                suspendCancellableCoroutine<String?> { cont ->
                    val input = EditText(this@ProxyProviderMergedGroupActivity)
                    input.hint = input.context.getString(R.string.proxy_providers_relay_dialog_hint)
                    input.setText("MainGroup")
                    input.setPadding(
                        48,
                        32,
                        48,
                        16,
                    )
                    val dialog =
                        MaterialAlertDialogBuilder(this@ProxyProviderMergedGroupActivity)
                            .setTitle(R.string.proxy_providers_relay_dialog_title)
                            .setView(input)
                            .setPositiveButton(R.string.ok) { _, _ ->
                                if (cont.isActive) {
                                    cont.resume(input.text?.toString())
                                }
                            }.setNegativeButton(android.R.string.cancel, null)
                            .setOnDismissListener {
                                if (cont.isActive) {
                                    cont.resume(null)
                                }
                            }.show()
                    // If the coroutine is cancelled, the dialog is closed so it does not outlive
                    // the waiting call.
                    cont.invokeOnCancellation { dialog.dismiss() }
                }
            } ?: return
        // A name of only whitespace is rejected here, after the dialog has closed.
        if (mergedName.isBlank()) {
            design.showToast(R.string.should_not_be_blank, ToastDuration.Short)
            return
        }
        try {
            val mergedYaml =
                withProfile {
                    previewAppendRelayProxyGroup(
                        uuid,
                        mergedName,
                        ArrayList(keys),
                    )
                }
            showYamlPreview(
                mergedYaml,
            ) {
                // The summary is rebuilt through this callback, so any change is reflected in the
                // list.
                refreshSummary(uuid, design)
            }
        } catch (e: Exception) {
            // Failures from fetching or previewing become a toast instead of ending the request
            // loop.
            design.showExceptionToast(e)
        }
    }

    /**
     * Asks for confirmation, then previews the YAML with the named merged group removed,
     * refreshing the summary through the preview callback.
     */
    private suspend fun confirmRemoveMergedGroup(
        uuid: UUID,
        design: ProxyProviderMergedGroupDesign,
        name: String,
    ) {
        val confirmed =
            withContext(Dispatchers.Main) {
                suspendCancellableCoroutine<Boolean> { cont ->
                    val dialog = MaterialAlertDialogBuilder(this@ProxyProviderMergedGroupActivity)
                        .setTitle(R.string.proxy_providers_merged_remove)
                        .setMessage(getString(R.string.proxy_providers_merged_remove_confirm, name))
                        .setPositiveButton(R.string.ok) { _, _ ->
                            if (cont.isActive) {
                                cont.resume(true)
                            }
                        }.setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener {
                            // Dismissal that follows an OK click is ignored because the
                            // continuation already resumed. Any other dismissal counts as a
                            // refusal.
                            if (cont.isActive) {
                                cont.resume(false)
                            }
                        }.show()
                    cont.invokeOnCancellation { dialog.dismiss() }
                }
            }
        if (!confirmed) {
            return
        }
        try {
            val yaml = withProfile { previewRemoveProxyGroup(uuid, name) }
            showYamlPreview(
                yaml,
            ) {
                refreshSummary(uuid, design)
            }
        } catch (e: Exception) {
            design.showExceptionToast(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window draws behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
