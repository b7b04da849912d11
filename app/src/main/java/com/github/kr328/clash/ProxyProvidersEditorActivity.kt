/*
 * Edits the proxy-provider rows of the profile whose UUID arrives in the launching intent. It
 * reads that profile's YAML and labels JSON, parses them into rows and loads them into the design's
 * row adapter. Other subscription profiles fill a dropdown. A request loop then serves
 * Save, UpdateAll and OpenMergedGroup. Save validates the rows, rebuilds the YAML and labels, and
 * shows a preview; it stores the labels and closes only when the preview callback runs.
 */
package com.github.kr328.clash

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.view.WindowCompat
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.ProxyProvidersEditorDesign
import com.github.kr328.clash.design.SubscriptionPick
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.ProxyProviderUiRow
import com.github.kr328.clash.service.util.ProxyProvidersUi
import com.github.kr328.clash.util.showYamlPreview
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import org.json.JSONObject

class ProxyProvidersEditorActivity : BaseActivity<ProxyProvidersEditorDesign>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning off decor fitting lets the content lay out behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    override suspend fun main() {
        // Without a UUID there is no profile to edit, so the activity closes before building any
        // UI.
        val uuid = intent.uuid ?: run {
            finish()
            return
        }
        val design = ProxyProvidersEditorDesign(this)
        setContentDesign(design)

        // The picks are loaded first because the dropdown entries and both enabled states below
        // depend on them.
        val subs = withProfile { subscriptionPicksForMerge(uuid) }

        design.subscriptionPicks = subs
        val lastSnapshot = design.subscriptionPicker
        lastSnapshot.setAdapter(
            ArrayAdapter(
                design.context,
                android.R.layout.simple_dropdown_item_1line,
                subs.map { it.label },
            ),
        )
        // With no picks, both the dropdown field and the button are disabled.
        lastSnapshot.isEnabled = subs.isNotEmpty()
        design.addSubscription.isEnabled = subs.isNotEmpty()

        val yamlInitial = withProfile { readProxyProvidersYaml(uuid) }
        val labelsJson = withProfile { readProxyProviderLabelsJson(uuid) }
        val labelsMap = ProxyProvidersUi.parseLabelsJson(labelsJson)
        val parsed = ProxyProvidersUi.parseRows(yamlInitial, labelsMap)
        val adapter = design.adapter
        val initialRows = parsed.ifEmpty {
            Collections.singletonList(ProxyProviderUiRow(intervalSeconds = 3600L, title = "", url = "https://"))
        }
        // Clearing first makes the parsed rows replace the adapter's pages instead of being
        // appended to them.
        design.rows.clear()
        design.rows.addAll(initialRows)
        adapter.notifyDataSetChanged()

        // The loop runs until the coroutine is cancelled. Save and UpdateAll run in launched child
        // coroutines, so the loop keeps receiving requests while they work; OpenMergedGroup runs
        // inline.
        while (isActive) {
            select<Unit> {
                design.requests.onReceive { request ->
                    when (request) {
                        ProxyProvidersEditorDesign.Request.Save -> launch { save(uuid, design) }
                        ProxyProvidersEditorDesign.Request.UpdateAll -> launch { updateAll(design) }
                        ProxyProvidersEditorDesign.Request.OpenMergedGroup -> {
                            val mergeIntent = ProxyProviderMergedGroupActivity::class.intent
                            // The merged-group screen gets the same profile UUID.
                            mergeIntent.setUUID(uuid)
                            startActivity(mergeIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only imported, non-File profiles with a non-blank source are offered, and the profile being
     * edited is excluded.
     */
    private suspend fun subscriptionPicksForMerge(currentUuid: UUID): List<SubscriptionPick> = withProfile {
        queryAll()
            .filter { p -> p.imported && p.type != Profile.Type.File && p.source.isNotBlank() && p.uuid != currentUuid }
            .map { p ->
                // Profile interval is in milliseconds; picks use seconds, at least one minute
                val intervalMs = p.interval
                // Traces: an interval of 0 becomes 3600; 30000 ms becomes 30 s, which is raised to
                // 60; 7200000 ms becomes 7200.
                val intervalSec = when {
                    intervalMs <= 0L -> 3600L
                    else -> (intervalMs / 1000L).coerceAtLeast(60L)
                }
                SubscriptionPick(
                    label = p.name,
                    name = p.name,
                    url = p.source.trim(),
                    intervalSec = intervalSec,
                )
            }
    }

    private suspend fun updateAll(design: ProxyProvidersEditorDesign) {
        // The running flag is checked first, so the core is not called while it is stopped; the
        // user gets a toast instead.
        if (!Remote.broadcasts.clashRunning) {
            design.showToast(R.string.proxy_providers_need_vpn, ToastDuration.Long)
            return
        }
        try {
            // Any exception from the refresh is shown as a toast rather than ending the request
            // loop.
            withClash { updateAllProviders() }
            design.showToast(R.string.proxy_providers_update_all_ok, ToastDuration.Long)
        } catch (e: Exception) {
            design.showExceptionToast(e)
        }
    }

    private suspend fun save(uuid: UUID, design: ProxyProvidersEditorDesign) {
        // Validation and building work on `copy()` results of the adapter's pages.
        val copy = design.rows.map { question -> question.copy() }
        for (q in copy) {
            val u = q.url.trim()
            if (u.isNotEmpty() && !u.startsWith("http://") && !u.startsWith("https://")) return design.showToast(
                com.nemu.clashfest.clash.alpha.R.string.proxy_providers_invalid_url,
                ToastDuration.Long,
            ) {}
        }
        try {
            // Rows with blank URLs are left out of both the YAML and the labels.
            val rows = copy.filter { it.url.trim().isNotEmpty() }
            val yaml = ProxyProvidersUi.buildProxyProvidersDocument(rows)
            val labels = ProxyProvidersUi.buildLabels(rows)
            val labelsJson = JSONObject().apply {
                for ((key, value) in labels) put(key, value)
            }.toString()
            // The labels are saved, the toast is shown and the activity finishes only inside the
            // preview callback.
            val pendingYaml = withProfile { previewReplaceProxyProvidersYaml(uuid, yaml) }
            showYamlPreview(pendingYaml) {
                withProfile { writeProxyProviderLabelsJson(uuid, labelsJson) }
                design.showToast(com.nemu.clashfest.clash.alpha.R.string.proxy_providers_toast_saved, ToastDuration.Long)
                finish()
            }
        } catch (e2: Exception) {
            design.showExceptionToast(e2)
        }
    }
}
