/*
 * Builds a desync settings screen from a mutable DesyncForm, the list of services, an optional
 * preset catalog and optional device capabilities, and writes every user edit straight back into
 * that form. bind rebuilds the whole view tree each time it is called and records the TCP and UDP
 * strategy rows it creates. Each row's click handler changes the form and then calls
 * renderSelection, which moves the check icon to match. The submit button only sends
 * Request.Submit; reading the edited form and overlayEnabled is left to whoever consumes the
 * requests. setBusy and showMessage can be called at any time, but strategy rows exist only after
 * bind.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.DesyncRuleBuilder
import com.github.kr328.clash.DesyncSettingsActivity
import com.github.kr328.clash.core.model.DesyncCapabilities
import com.github.kr328.clash.core.model.DesyncPresetCatalog
import com.github.kr328.clash.core.model.DesyncService
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.databinding.PreferenceTipsBinding
import com.github.kr328.clash.design.model.DesyncDeviceMethods
import com.github.kr328.clash.design.model.DesyncMethodLine
import com.github.kr328.clash.design.model.DesyncStrategies
import com.github.kr328.clash.design.model.DesyncStrategyEntry
import com.github.kr328.clash.design.model.DesyncStrategyKind
import com.github.kr328.clash.design.preference.ClickablePreference
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.editableTextList
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.switch
import com.github.kr328.clash.design.preference.tips
import com.github.kr328.clash.design.util.root
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.nemu.clashfest.clash.alpha.R

/**
 * Settings form for desync: services, custom domains, TCP/UDP strategy pickers
 * and a summary of the device's desync capabilities.
 *
 * Strategy rows are ordinary tappable rows that update the bound form immediately;
 * the selected row of each group is marked with a check icon.
 */
class DesyncSettingsDesign(context: DesyncSettingsActivity, val mode: Mode) :
    Design<DesyncSettingsDesign.Request>(context) {
    enum class Request { Submit }
    enum class Mode { Setup, Edit, Overlay }

    /**
     * Null until bind runs, so renderSelection does nothing before the first bind.
     */
    internal var form: DesyncRuleBuilder.Form? = null

    /**
     * Backing state for the overlay switch, which is built only in Overlay mode; the switch reads
     * and writes this field directly.
     */
    var overlayEnabled: Boolean = false

    private val binding = DesignSettingsCommonBinding.inflate(
        LayoutInflater.from(context),
        context.root,
        false,
    )

    override val root: View
        get() = binding.root

    /**
     * Disables the submit button while busy so that a second Submit cannot be sent during work in
     * progress.
     */
    fun setBusy(busy: Boolean) {
        submitButton.isEnabled = !busy
    }

    /**
     * A null or blank message hides the status line instead of showing an empty one; any other
     * text is drawn in the theme's error color.
     */
    fun showMessage(message: String?) {
        if (message.isNullOrBlank()) {
            statusView.visibility = View.GONE
            return
        }

        statusView.text = message
        statusView.setTextColor(
            MaterialColors.getColor(statusView, com.google.android.material.R.attr.colorError),
        )
        statusView.visibility = View.VISIBLE
    }

    /**
     * Resolves a string resource and goes through the String overload, so the same hide and show
     * rules apply.
     */
    fun showMessage(message: Int) {
        showMessage(context.getString(message))
    }

    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val statusView = TextView(context).apply {
        visibility = View.GONE
        setTextAppearance(R.style.TextAppearance_App_BodyMedium)
        // Converts 16dp to pixels; at a density of 2.0 this gives 32 px at the sides and 16 px at
        // the top, with no bottom padding.
        val dp = (16 * resources.displayMetrics.density).toInt()
        setPadding(dp, dp / 2, dp, 0)
    }
    /**
     * One button instance is reused across binds; its label depends only on mode, which never
     * changes for this object.
     */
    private val submitButton = MaterialButton(context).apply {
        isAllCaps = false
        setText(if (mode == Mode.Setup) R.string.desync_create else R.string.desync_save)
        setOnClickListener { requests.trySend(Request.Submit) }
    }

    // Rows keyed by preset id ("" for automatic / off), used to mark the current selection.
    private val strategyRows = mutableListOf<Pair<String, ClickablePreference>>()
    /**
     * Tracks the UDP rows separately from strategyRows because the UDP selection is compared
     * against form.body, not form.method.
     */
    private val udpRows = mutableListOf<Pair<String, ClickablePreference>>()

    init {
        binding.surface = surface
        // A null activity title becomes an empty string rather than the text "null".
        binding.header.screenTitle.text = context.title?.toString() ?: ""
        binding.content.addView(container)
    }

    /**
     * Can be called repeatedly; the row lists and the container are cleared first, so rows and
     * views from an earlier bind never stay behind.
     */
    fun bind(
        form: DesyncRuleBuilder.Form,
        services: List<DesyncService>,
        catalog: DesyncPresetCatalog?,
        capabilities: DesyncCapabilities?,
    ) {
        this.form = form
        strategyRows.clear()
        udpRows.clear()

        container.removeAllViews()
        container.addView(
            preferenceScreen(context) {
                if (mode == Mode.Setup) {
                    tips(R.string.desync_setup_intro)
                }

                if (mode == Mode.Overlay) {
                    tips(R.string.desync_overlay_intro)

                    // Toggle turns the lambdas into a mutable property so that its bound reference
                    // ::value can serve as the switch's binding.
                    switch(
                        Toggle(
                            read = { overlayEnabled },
                            write = { value ->
                                overlayEnabled = value
                            },
                        )::value,
                    ) {
                        title = context.getString(R.string.desync_overlay_enabled)
                    }
                }

                category(R.string.desync_services)

                // Each switch reports a service as on when its id is in form.services; toggling
                // assigns a new collection with the id added or removed instead of mutating the
                // old one.
                services.forEach { service ->
                    switch(
                        Toggle(
                            read = { service.id in form.services },
                            write = { enabled ->
                                form.services = if (enabled) {
                                    form.services + service.id
                                } else {
                                    form.services - service.id
                                }
                            },
                        )::value,
                    ) {
                        title = service.name
                    }
                }

                // Domains passes the edited list straight into form.domains, so custom domain
                // edits reach the form without a separate save step.
                val domains = Domains(form)
                editableTextList(
                    value = domains::value,
                    title = R.string.desync_custom_domains,
                    placeholder = R.string.desync_custom_domains_placeholder,
                )

                // Strategy pickers are shown only outside Setup mode and only when a catalog was
                // supplied; otherwise strategyRows stays empty.
                if (mode != Mode.Setup && catalog != null) {
                    category(R.string.desync_strategy)
                    tips(R.string.desync_strategy_intro)

                    val currentEntry = DesyncStrategies.entryFor(catalog, catalog.defaultTcp)

                    // With two or more automatic TCP presets, e.g. 3, the summary shows only the
                    // count; with fewer, it names the kind and variant of the defaultTcp entry, or
                    // shows the unknown text when entryFor returns null.
                    val autoLabel = if (catalog.autoTcp.size >= 2) {
                        context.getString(R.string.desync_strategy_automatic_multi_summary, catalog.autoTcp.size)
                    } else {
                        context.getString(
                            R.string.desync_strategy_automatic_summary,
                            currentEntry?.let {
                                context.getString(
                                    R.string.desync_strategy_variant,
                                    context.getString(kindLabel(it.kind)),
                                    it.variant,
                                )
                            } ?: context.getString(R.string.desync_strategy_unknown),
                        )
                    }
                    // Choosing automatic stores an empty method, which matches the "" key this row
                    // is registered under.
                    val autoRow = row(
                        title = context.getString(R.string.desync_strategy_automatic),
                        summary = autoLabel,
                        click = {
                            form.method = ""
                            renderSelection()
                        },
                    )
                    strategyRows.add("" to autoRow)

                    // Adds one category header per kind returned by group, followed by that kind's
                    // rows, each keyed by its preset id.
                    DesyncStrategies.group(catalog.tcp, udp = false).forEach { (kind, entries) ->
                        category(kindLabel(kind))

                        entries.forEach { entry ->
                            val row = entryRow(
                                entry = entry,
                                click = {
                                    form.method = entry.preset.id
                                    renderSelection()
                                },
                            )
                            strategyRows.add(entry.preset.id to row)
                        }
                    }

                    // The UDP section is left out entirely when the catalog has no UDP presets;
                    // its Off row stores an empty body.
                    if (catalog.udp.isNotEmpty()) {
                        category(R.string.desync_udp)

                        val offRow = row(
                            title = context.getString(R.string.desync_udp_off),
                            summary = null,
                            click = {
                                form.body = ""
                                renderSelection()
                            },
                        )
                        udpRows.add("" to offRow)

                        // The kind is discarded here, so all UDP presets sit under the single UDP
                        // category with no per-kind headers.
                        DesyncStrategies.group(catalog.udp, udp = true).forEach { (_, entries) ->
                            entries.forEach { entry ->
                                val row = entryRow(
                                    entry = entry,
                                    click = {
                                        form.body = entry.preset.id
                                        renderSelection()
                                    },
                                )
                                udpRows.add(entry.preset.id to row)
                            }
                        }
                    }
                }

                if (mode != Mode.Setup && capabilities != null) {
                    category(R.string.desync_device)
                    tips(R.string.desync_device_intro)

                    // A probe that reported a non-blank error is treated as no probe at all, so
                    // its values are never used.
                    val probed = capabilities.probed?.takeIf { it.error.isBlank() }

                    // Conditional methods are resolved from the probe result when one is available.
                    val known = DesyncDeviceMethods.keys.map { key ->
                        if (capabilities.conditional.containsKey(key)) {
                            // Only three conditional keys have a matching probe field; any other
                            // conditional key, or any key when no usable probe exists, gives null
                            // and so falls to Conditional.
                            val probedSupport = when (key) {
                                "disorder" -> probed?.disorder?.supported
                                "split-wait-sent" -> probed?.ack?.sent
                                "fake-tcp" -> probed?.fakeTcp
                                else -> null
                            }

                            // For example, a conditional "fake-tcp" whose probe reports fakeTcp
                            // false becomes Unavailable, with the probe's own reason preferred
                            // over the conditional entry's reason.
                            when (probedSupport) {
                                true -> DesyncMethodLine(key, DesyncMethodLine.State.Checked, null)
                                false -> DesyncMethodLine(
                                    key,
                                    DesyncMethodLine.State.Unavailable,
                                    probed?.unsupported?.get(key) ?: capabilities.conditional[key],
                                )
                                null -> DesyncMethodLine(key, DesyncMethodLine.State.PerConnection, null)
                            }
                        } else {
                            // A blank reason counts as no reason, so a supported method with only
                            // a blank entry in unsupported is still shown as Supported.
                            val reason = capabilities.unsupported[key]?.takeIf { it.isNotBlank() }
                            // Any key with no matching capability flag is treated as unsupported.
                            val supported = when (key) {
                                "oob" -> capabilities.oob
                                "ttl" -> capabilities.ttlControl
                                "disorder" -> capabilities.disorder.supported
                                "auto-ttl-ipv4" -> capabilities.autoTtl.ipv4
                                "auto-ttl-ipv6" -> capabilities.autoTtl.ipv6
                                "split-wait-sent" -> capabilities.ack.sent
                                "fake-tcp" -> capabilities.fakeTcp
                                "fake-udp" -> capabilities.fakeUdp
                                else -> false
                            }

                            // A method is Supported only when its flag is true and no non-blank
                            // reason is listed; for example, ttlControl true plus a reason for
                            // "ttl" still shows as Unavailable.
                            if (supported && reason == null) {
                                DesyncMethodLine(key, DesyncMethodLine.State.Available, null)
                            } else {
                                DesyncMethodLine(key, DesyncMethodLine.State.Unavailable, reason)
                            }
                        }
                    }

                    // Unsupported methods reported by the library that are not in the known list.
                    val extra = capabilities.unsupported
                        .filter { (key, _) ->
                            key !in DesyncDeviceMethods.keys && !capabilities.conditional.containsKey(key)
                        }
                        .map { (key, reason) -> DesyncMethodLine(key, DesyncMethodLine.State.Unavailable, reason) }

                    // Known methods come first, in DesyncDeviceMethods.keys order, and the extra
                    // library-reported ones follow.
                    val lines = known + extra

                    // Builds one text line per method, then optional lines for skipped presets and
                    // the library version, joined with newlines into a single block.
                    val message = buildList {
                        lines.forEach { line ->
                            val name = when (line.key) {
                                "oob" -> context.getString(R.string.desync_method_oob)
                                "ttl" -> context.getString(R.string.desync_method_ttl)
                                "disorder" -> context.getString(R.string.desync_method_disorder)
                                "auto-ttl-ipv4" -> context.getString(R.string.desync_method_auto_ttl_ipv4)
                                "auto-ttl-ipv6" -> context.getString(R.string.desync_method_auto_ttl_ipv6)
                                "split-wait-sent" -> context.getString(R.string.desync_method_split_wait)
                                "fake-tcp" -> context.getString(R.string.desync_method_fake_tcp)
                                "fake-udp" -> context.getString(R.string.desync_method_fake_udp)
                                else -> line.key
                            }

                            add(
                                when (line.state) {
                                    DesyncMethodLine.State.Available -> context.getString(R.string.desync_method_available, name)
                                    DesyncMethodLine.State.Checked -> context.getString(R.string.desync_method_available_checked, name)
                                    DesyncMethodLine.State.PerConnection -> context.getString(R.string.desync_method_per_connection, name)
                                    DesyncMethodLine.State.Unavailable -> {
                                        // For conditional keys, the probe's own reason is used when
                                        // it has one, else the unsent-bytes text, and "auto-ttl-ipv4"
                                        // always gets its own fixed reason; all other keys use
                                        // line.reason.
                                        val reason = when {
                                            capabilities.conditional.containsKey(line.key) ->
                                                probed?.unsupported?.get(line.key)?.takeIf { it.isNotBlank() }
                                                    ?: context.getString(R.string.desync_reason_unsent_bytes)
                                            line.key == "auto-ttl-ipv4" -> context.getString(R.string.desync_reason_auto_ttl_ipv4)
                                            else -> line.reason
                                        }

                                        // With no usable reason, the plain form without a reason
                                        // is used, so no empty reason is ever printed.
                                        if (reason.isNullOrBlank()) {
                                            context.getString(R.string.desync_method_unavailable_plain, name)
                                        } else {
                                            context.getString(R.string.desync_method_unavailable, name, reason)
                                        }
                                    }
                                },
                            )
                        }

                        if (catalog != null) {
                            // A null skipped list counts as zero, and zero adds no line.
                            val skipped = catalog.skipped?.size ?: 0
                            if (skipped > 0) {
                                add(context.getString(R.string.desync_skipped_count, skipped))
                            }
                        }

                        capabilities.libraryVersion.takeIf { it.isNotBlank() }?.let {
                            add(context.getString(R.string.desync_library_version, it))
                        }
                    }.joinToString("\n")

                    // The summary is placed in a tips view and appended to the screen's root
                    // layout after the device category, not registered as a preference.
                    val tipsBinding = PreferenceTipsBinding.inflate(LayoutInflater.from(context), root, false)
                    tipsBinding.tips.text = message
                    root.addView(
                        tipsBinding.root,
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                    )
                }
            }.root,
        )

        // The status line and the button are re-added after every rebuild; removeAllViews has
        // already detached them, which Android requires before a view can be given a parent again.
        container.addView(statusView)
        container.addView(
            submitButton,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                val margin = (16 * context.resources.displayMetrics.density).toInt()

                setMargins(margin, margin, margin, 0)
            },
        )

        // Sets the check icons for the newly created rows from the form's current values.
        renderSelection()
    }

    /**
     * Checks the row whose id equals the form's value and clears the icon on every other row; for
     * example, a method of "" checks Automatic. If the stored id matches no row, nothing in that
     * group is checked.
     */
    fun renderSelection() {
        val form = form ?: return
        val check = context.getDrawable(R.drawable.ic_baseline_check)

        strategyRows.forEach { (id, preference) ->
            preference.setIcon(if (id == form.method) check else null)
        }
        udpRows.forEach { (id, preference) ->
            preference.setIcon(if (id == form.body) check else null)
        }
    }

    companion object {
        /**
         * The when has no else branch, so adding a DesyncStrategyKind value without a label here
         * fails to compile.
         */
        private fun kindLabel(kind: DesyncStrategyKind): Int {
            return when (kind) {
                DesyncStrategyKind.RecordSplit -> R.string.desync_kind_record_split
                DesyncStrategyKind.PacketSplit -> R.string.desync_kind_packet_split
                DesyncStrategyKind.Combined -> R.string.desync_kind_combined
                DesyncStrategyKind.Random -> R.string.desync_kind_random
                DesyncStrategyKind.Disorder -> R.string.desync_kind_disorder
                DesyncStrategyKind.OutOfBand -> R.string.desync_kind_oob
                DesyncStrategyKind.Decoy -> R.string.desync_kind_decoy
                DesyncStrategyKind.UdpDecoy -> R.string.desync_kind_udp_decoy
            }
        }

        /**
         * Every row is created with the check icon and a placeholder title; the title is then
         * replaced, and renderSelection later sets or clears the icon on each tracked row.
         */
        private fun PreferenceScreen.row(title: String, summary: String?, click: () -> Unit): ClickablePreference {
             return clickable(title = R.string.desync_strategy, icon = R.drawable.ic_baseline_check) {
                 this@clickable.setTitle(title)

                 this.setSummary(summary)
                 this.clicked(click)
             }
        }

        /**
         * The title shows the kind label and the variant; the summary takes the form "name:
         * description" from the preset.
         */
        private fun PreferenceScreen.entryRow(entry: DesyncStrategyEntry, click: () -> Unit): ClickablePreference {
            val title = context.getString(
                R.string.desync_strategy_variant,
                context.getString(kindLabel(entry.kind)),
                entry.variant,
            )
            val summary = "${entry.preset.name}: ${entry.preset.description}"

            return row(title, summary, click)
        }
    }

    /**
     * Lets a property reference read from and write to arbitrary state captured in the two
     * lambdas.
     */
    private class Toggle(
        private val read: () -> Boolean,
        private val write: (Boolean) -> Unit,
    ) {
        var value: Boolean
            get() = read()
            set(value) = write(value)
    }

    /**
     * Exposes form.domains as a property so that its bound reference can be handed to
     * editableTextList.
     */
    private class Domains(private val form: DesyncRuleBuilder.Form) {
        var value: List<String>?
            get() = form.domains
            set(value) {
                form.domains = value.orEmpty()
            }
    }
}
