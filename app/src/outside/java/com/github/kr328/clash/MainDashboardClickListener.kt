/*
 * Routes clicks for many unrelated views through one View.OnClickListener, picking the action by
 * the integer classId given at construction (27/28: the dashboard snackbar's Logs and Profiles
 * actions). The two untyped slots, first and second, mean
 * something different in each branch, and each branch casts them to the types it expects. Most
 * branches pass the click on: they send a request to a design's channel, call an adapter or design
 * method, start an activity, or open a Material dialog whose buttons use other listener classes
 * built the same way. Some branches keep state between clicks: a shared Ref.IntRef counter, a flag
 * in the design's uiStore, or an adapter's own list.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.`ProcessLifecycleOwner$$ExternalSyntheticLambda0`
import com.github.kr328.clash.companion.ui.CompanionTvDesign
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.ConnectionsDesign
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesignDialogsApplyListener
import com.github.kr328.clash.design.MainDesignDialogsMockLogoListener
import com.github.kr328.clash.design.MainDesignDialogsRandomizeListener
import com.github.kr328.clash.design.OperatorLink
import com.github.kr328.clash.design.ProxyProviderMergedGroupDesign
import com.github.kr328.clash.design.ProxyProviderRowsAdapter
import com.github.kr328.clash.design.RequestHistoryDesign
import com.github.kr328.clash.design.RulesHubDesign
import com.github.kr328.clash.design.RulesHubListAdapter
import com.github.kr328.clash.design.RulesHubListItem
import com.github.kr328.clash.design.ThemeSettingsDesign
import com.github.kr328.clash.design.TunnelEntryRowsAdapter
import com.github.kr328.clash.design.adapter.ConnectionsAdapter
import com.github.kr328.clash.design.adapter.EditableTextMapAdapter
import com.github.kr328.clash.design.adapter.LogFileAdapter
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.adapter.ProfileProviderAdapter
import com.github.kr328.clash.design.adapter.RemoteProxyPickerSheet
import com.github.kr328.clash.design.model.LogFile
import com.github.kr328.clash.design.model.ProfileProvider
import com.github.kr328.clash.design.model.RemoteActionRow
import com.github.kr328.clash.design.model.RemoteProfileRow
import com.github.kr328.clash.design.model.RemoteProxyGroup
import com.github.kr328.clash.design.model.RemoteSettingRow
import com.github.kr328.clash.design.model.ThemePalette
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlin.`showBrandDevDialog$boolSpinner`
import kotlin.`showBrandDevDialog$field`
import kotlin.`showBrandDevDialog$row`
import kotlin.jvm.internal.Ref
import kotlin.setUUID
import kotlin.text.renderTvSettingsEntries
import kotlin.time.intent

/**
 * first and second have no fixed type. A caller must pass objects that match the casts in its
 * classId branch, or the click throws ClassCastException. Any classId with no branch of its own
 * falls through to the Snackbar branch at the end.
 */
class MainDashboardClickListener(
    private val first: Any,
    private val second: Any,
    private val classId: Int,
) : View.OnClickListener {
    /**
     * Takes the same three values in a different order and passes them on unchanged, so both
     * argument orders build the same listener.
     */
    constructor(second: Any, classId: Int, first: Any) : this(first, second, classId)

    /**
     * A dashboard snackbar action: kind 0 opens the logs screen, any other kind selects the
     * Profiles tab.
     */
    internal constructor(dashboard: MainDashboard, kind: Int) : this(dashboard, dashboard, if (kind == 0) 27 else 28)

    override fun onClick(view: View) {
        // Each click reads first and second again, so one listener can be attached to a view and
        // reused for many clicks.
        when (classId) {
            0 -> {
                (second as MainDashboard).activity.profileActions.showHomeImportSheet(first as MainDesign)
            }
            // Opens PropertiesActivity with first, a UUID, attached to the intent through setUUID.
            1 -> {
                (second as MainActivity).startActivity(PropertiesActivity::class.intent.apply {
                    setUUID(first as UUID)
                })
            }
            2 -> {
                (second as CompanionTvDesign).onUnpair(first as CompanionTvDesign.Paired)
            }
            // trySend does not suspend and its result is ignored, so a request the channel cannot
            // take at that moment is dropped.
            3 -> {
                (second as CompanionRemoteDesign)
                    .requests.trySend(
                        CompanionRemoteDesign.Request.RunAction((first as RemoteActionRow).id),
                    )
            }
            4 -> {
                val row = second as RemoteProfileRow
                // Clicking the profile that is already active sends nothing, so the same profile
                // is never selected again.
                if (!row.active) {
                    (first as CompanionRemoteDesign)
                        .requests.trySend(CompanionRemoteDesign.Request.SelectProfile(row.id))
                }
            }
            5 -> {
                val design = second as CompanionRemoteDesign
                val row = first as RemoteSettingRow
                val options = row.options
                // A setting with no options opens no dialog. indexOf gives -1 when the current
                // value is not in the list, and then the single-choice list opens with nothing
                // checked. For example, options [a, b] with value c checks no item.
                if (options.isNotEmpty()) {
                    MaterialAlertDialogBuilder(design.context)
                        .setTitle(row.label)
                        .setSingleChoiceItems(
                            options.toTypedArray(),
                            options.indexOf(row.value),
                            CompanionActivityDialogListener(options, row, design),
                        )
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
            }
            // Closing every connection needs confirmation. Only the positive button runs the close
            // action, with mode 2 on the ConnectionsDesign, and the null negative listener just
            // dismisses the dialog.
            6 -> {
                MaterialAlertDialogBuilder(second as ConnectionsActivity)
                    .setMessage(R.string.connections_close_all_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.connections_close_all,
                        ExternalControlActivityDialogListener(2, first as ConnectionsDesign),
                    )
                    .show()
            }
            // A hidden gesture. The IntRef is shared by every click on this view and counts taps.
            // Taps 1 to 9 only raise the count. Tap 10 sets it back to 0 and opens the brand
            // tester, so the next dialog again needs ten taps.
            7 -> {
                val reset = (second as Ref.IntRef)
                reset.element++
                if (reset.element >= 10) {
                    reset.element = 0
                    val mdAny = first as MainDesign
                    val design = mdAny
                    // Wrapping the work in run lets the no-profile case leave with return@run and
                    // skip the rest of the dialog setup, while still leaving onClick normally.
                    run {
                        val ctx = design.context
                        val state = com.github.kr328.clash.service.store.ServiceStore(ctx)
                        val activeUuid = state.activeProfile
                        // Brand data is stored per profile through manifestFor(activeUuid). With
                        // no active profile there is nothing to edit, so a toast is shown instead
                        // of the dialog.
                        if (activeUuid == null) {
                            android.widget.Toast.makeText(
                                ctx,
                                "No active profile — select a subscription first",
                                android.widget.Toast.LENGTH_LONG,
                            ).show()
                            return@run
                        }
                        val dev = com.github.kr328.clash.service.branding.BrandStore(ctx)
                        val current = dev.manifestFor(activeUuid)
                        val density = ctx.resources.displayMetrics.density
                        // Local tri-state spinner items: "Unset" / "Yes" / "No".
                        val boolItems = arrayOf("Unset", "Yes", "No")
                        // Each field is built from the stored manifest value. The same objects are
                        // then added as rows and handed to the Randomize and Apply listeners, so
                        // those listeners read and write what is on screen.
                        val name = `showBrandDevDialog$field`(design, current.name)
                        val tagline = `showBrandDevDialog$field`(design, current.tagline)
                        val accentHex = `showBrandDevDialog$field`(design, current.accentColor)
                        val logoUrl = `showBrandDevDialog$field`(design, current.logoUrl)
                        val logoLightUrl = `showBrandDevDialog$field`(design, current.logoLightUrl)
                        val websiteUrl = `showBrandDevDialog$field`(design, current.websiteUrl)
                        val supportUrl = `showBrandDevDialog$field`(design, current.supportUrl)
                        val telegramUrl = `showBrandDevDialog$field`(design, current.telegramUrl)
                        val botUrl = `showBrandDevDialog$field`(design, current.botUrl)
                        val privacyUrl = `showBrandDevDialog$field`(design, current.privacyUrl)
                        val termsUrl = `showBrandDevDialog$field`(design, current.termsUrl)
                        val helpUrl = `showBrandDevDialog$field`(design, current.helpUrl)
                        val statusUrl = `showBrandDevDialog$field`(design, current.statusUrl)
                        val renewUrl = `showBrandDevDialog$field`(design, current.renewUrl)
                        val cabinetUrl = `showBrandDevDialog$field`(design, current.cabinetUrl)
                        val userDisplayName = `showBrandDevDialog$field`(design, current.userDisplayName)
                        val greeting = `showBrandDevDialog$field`(design, current.greeting)
                        // Policy fields: enforced proxy group and its layout.
                        val primaryProxyGroup = `showBrandDevDialog$field`(design, current.primaryProxyGroup)
                        val proxyGroupLayout = `showBrandDevDialog$field`(design, current.proxyGroupLayout)
                        // Master switch; an unset value is shown as enabled.
                        val enabled = `showBrandDevDialog$boolSpinner`(
                            design, boolItems, current.enabled ?: true,
                        )
                        val hideRouting = `showBrandDevDialog$boolSpinner`(design, boolItems, current.hideRouting)
                        val hideGlobalMode = `showBrandDevDialog$boolSpinner`(design, boolItems, current.hideGlobalMode)
                        val showOperatorTab = `showBrandDevDialog$boolSpinner`(design, boolItems, current.showOperatorTab)

                        val container = android.widget.LinearLayout(ctx).apply {
                            orientation = android.widget.LinearLayout.VERTICAL
                            // Converts dp to pixels. At density 2.75, 20 dp gives 55 px of side
                            // padding and 4 dp gives 11 px of top padding.
                            val pad = (20 * density).toInt()
                            setPadding(pad, (4 * density).toInt(), pad, 0)
                        }

                        // Toolbar — Randomize + Mock logo at top of the form.
                        val randomizeBtn = android.widget.Button(ctx).apply {
                            text = "🎲 Randomize"
                        }
                        val mockLogoBtn = android.widget.Button(ctx).apply {
                            text = "🖼 Mock logo (app icon)"
                        }
                        // Both toolbar buttons are added before any field row, so they stay above
                        // the form.
                        container.addView(randomizeBtn)
                        container.addView(mockLogoBtn)

                        // Master switch first.
                        `showBrandDevDialog$row`(container, design, density, "Enabled (master switch)", enabled)

                        `showBrandDevDialog$row`(container, design, density, "Name", name)
                        `showBrandDevDialog$row`(container, design, density, "Tagline", tagline)
                        `showBrandDevDialog$row`(container, design, density, "Accent hex (#RRGGBB)", accentHex)
                        `showBrandDevDialog$row`(container, design, density, "Logo URL", logoUrl)
                        `showBrandDevDialog$row`(container, design, density, "Logo Light URL", logoLightUrl)
                        // Rows appear in the order they are added here, which differs from the
                        // order the fields were created in. Moving a row changes only the layout
                        // and not what Apply receives.
                        `showBrandDevDialog$row`(container, design, density, "Hide Routing tab", hideRouting)
                        `showBrandDevDialog$row`(container, design, density, "Show Operator tab", showOperatorTab)
                        `showBrandDevDialog$row`(container, design, density, "Hide Global mode (policy — works even with Enabled=No)", hideGlobalMode)
                        `showBrandDevDialog$row`(container, design, density, "User display name", userDisplayName)
                        `showBrandDevDialog$row`(container, design, density, "Greeting", greeting)
                        `showBrandDevDialog$row`(container, design, density, "Primary proxy group (policy)", primaryProxyGroup)
                        `showBrandDevDialog$row`(container, design, density, "Proxy group layout: tabs / dropdown (policy)", proxyGroupLayout)
                        `showBrandDevDialog$row`(container, design, density, "Website URL", websiteUrl)
                        `showBrandDevDialog$row`(container, design, density, "Support URL", supportUrl)
                        `showBrandDevDialog$row`(container, design, density, "Telegram URL", telegramUrl)
                        `showBrandDevDialog$row`(container, design, density, "Bot URL", botUrl)
                        `showBrandDevDialog$row`(container, design, density, "Privacy URL", privacyUrl)
                        `showBrandDevDialog$row`(container, design, density, "Terms URL", termsUrl)
                        `showBrandDevDialog$row`(container, design, density, "Help URL", helpUrl)
                        `showBrandDevDialog$row`(container, design, density, "Status URL", statusUrl)
                        `showBrandDevDialog$row`(container, design, density, "Renew URL", renewUrl)
                        `showBrandDevDialog$row`(container, design, density, "Cabinet URL", cabinetUrl)

                        // Randomize gets only some of the fields. Logo URLs, Hide Global mode, the
                        // primary proxy group and the layout field are not passed, so they keep
                        // their values when Randomize is pressed.
                        randomizeBtn.setOnClickListener(
                            MainDesignDialogsRandomizeListener(
                                name, tagline, accentHex, websiteUrl, supportUrl, telegramUrl, botUrl,
                                privacyUrl, termsUrl, helpUrl, statusUrl, renewUrl, cabinetUrl,
                                userDisplayName, greeting, enabled, hideRouting, showOperatorTab,
                            ),
                        )

                        // The mock logo action gets the store and the profile UUID directly, so it
                        // can act on the stored brand without going through Apply.
                        mockLogoBtn.setOnClickListener(
                            MainDesignDialogsMockLogoListener(design, dev, activeUuid, density),
                        )

                        // The form sits inside a ScrollView so the long list of rows can scroll
                        // within the dialog.
                        MaterialAlertDialogBuilder(ctx)
                            .setTitle("Brand tester (dev)")
                            .setView(android.widget.ScrollView(ctx).apply { addView(container) })
                            .setPositiveButton(
                                "Apply",
                                MainDesignDialogsApplyListener(
                                    dev, activeUuid, name, tagline, accentHex, logoUrl, logoLightUrl,
                                    websiteUrl, supportUrl, telegramUrl, botUrl, privacyUrl, termsUrl,
                                    helpUrl, statusUrl, renewUrl, cabinetUrl, userDisplayName, greeting,
                                    hideRouting, showOperatorTab, hideGlobalMode, current,
                                    primaryProxyGroup, proxyGroupLayout, enabled, design,
                                ),
                            )
                            .setNeutralButton("Clear brand", CompanionActivityDialogListener(dev, activeUuid, design, 6))
                            .setNegativeButton("Cancel", null)
                            .show()
                    }
                }
            }
            // Opens the URL from first in whatever app handles ACTION_VIEW. NEW_TASK lets the
            // start work when the button's context is not an activity.
            8 -> {
                val button = second as MaterialButton
                val url = first as String
                try {
                    val ctx = button.context
                    ctx.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                } catch (_: Throwable) {}
            }
            9 -> {
                (first as MainDesign).onOpenBrandUrl?.invoke((second as OperatorLink).url)
            }
            10 -> {
                val chip = second as Chip
                val url = first as String
                try {
                    chip.context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                } catch (_: Throwable) {} // no handler / no browser — ignore
            }
            // The store flag is flipped before the tab and entry updates, so both of them read the
            // new value.
            11 -> {
                val md = first as MainDesign
                md.uiStore.tvAdvancedTools = !md.uiStore.tvAdvancedTools
                md.reconcileTabsForBrand()
                md.renderTvSettingsEntries()
                val card = second as MaterialCardView
                // The runnable built with 3 and the card is posted to the card's message queue. It
                // runs after this click and the re-render above have finished.
                card.post(`ProcessLifecycleOwner$$ExternalSyntheticLambda0`(3, card))
            }
            12 -> {
                (second as ProxyProviderMergedGroupDesign)
                    .requests.trySend(
                        ProxyProviderMergedGroupDesign.Request.RemoveMergedGroup(first as String),
                    )
            }
            13 -> {
                val pos = (second as ProxyProviderRowsAdapter.Holder).bindingAdapterPosition
                // A stale or detached holder can report a position outside the list, for example
                // -1, and that click is ignored. After the cast in this check, first is smart-cast
                // for the lines that follow.
                if (pos !in 0..<(first as com.github.kr328.clash.design.StaticPageAdapter).pages.size) return
                first.pages.removeAt(pos)
                first.notifyItemRemoved(pos)
                // Rows after the removed one move up by one position, so they are rebound. With 5
                // pages and pos 1, four remain and rows 1 to 3 are told they changed.
                first.notifyItemRangeChanged(pos, first.pages.size - pos)
            }
            // Clearing request history needs confirmation. Only the positive button runs mode 3 on
            // the RequestHistoryDesign.
            14 -> {
                MaterialAlertDialogBuilder(second as RequestHistoryActivity)
                    .setMessage(R.string.request_history_clear_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.request_history_clear,
                        ExternalControlActivityDialogListener(3, first as RequestHistoryDesign),
                    )
                    .show()
            }
            15 -> {
                val ro = second as RulesHubListAdapter
                val s = first as RulesHubListItem.Section
                val d = ro.callbacks.delegate as RulesHubDesign
                // The section is chosen by enum ordinal. Ordinal 0 flips no flag but still
                // re-renders, and reordering the enum would change which flag a header toggles.
                when (s.section.ordinal) {
                    0 -> {}
                    1 -> d.subscriptionExpanded = !d.subscriptionExpanded
                    2 -> d.providerDefsExpanded = !d.providerDefsExpanded
                }
                d.renderList()
            }
            // Picking a palette first turns off the options that would conflict with it: dynamic
            // colors, and the Sloth background, which becomes Preview. The switch and radio group
            // are updated too, so the controls match the store.
            16 -> {
                val design = second as ThemeSettingsDesign
                if (design.uiStore.dynamicColors) {
                    design.uiStore.dynamicColors = false
                    design.binding.dynamicColorSwitch.isChecked = false
                }
                if (design.uiStore.homeBackgroundStyle == com.github.kr328.clash.design.model.HomeBackgroundStyle.Sloth) {
                    design.uiStore.homeBackgroundStyle =
                        com.github.kr328.clash.design.model.HomeBackgroundStyle.Preview
                    design.binding.homeBackgroundGroup.check(R.id.home_background_preview)
                }
                design.uiStore.customAccent = null // switching palette drops any custom accent
                design.uiStore.themePalette = first as ThemePalette
                design.updatePaletteEnabled(); design.updatePaletteSelection()
                // Called after all store writes, so whatever it rebuilds sees the final palette
                // and options.
                design.recreateAll()
            }
            17 -> {
                // Remove the row at the holder's current binding position.
                val pos = (second as TunnelEntryRowsAdapter.Holder).bindingAdapterPosition
                // Same guard and smart cast as the page list: an out-of-range position makes the
                // click do nothing.
                if (pos !in 0..<(first as TunnelEntryRowsAdapter).items.size) return
                first.items.removeAt(pos)
                first.notifyItemRemoved(pos)
                first.notifyItemRangeChanged(pos, first.items.size - pos)
            }
            18 -> {
                (second as ConnectionsAdapter).onClose(first as com.github.kr328.clash.core.model.ConnectionTracker)
            }
            19 -> {
                val ad = second as TunnelEntryRowsAdapter
                // The row is found by equality, not by position. Only the first equal item is
                // removed, and if no item matches, indexOf gives -1 and nothing changes. No
                // range-changed call follows, so later rows are not rebound here.
                val i = ad.items.indexOf(first)
                if (i >= 0) { ad.items.removeAt(i); ad.notifyItemRemoved(i) }
            }
            20 -> {
                val ad = second as EditableTextMapAdapter
                // Entries are matched on both key and value. For example, ("a","1") does not match
                // ("a","2"), so the click removes nothing.
                val i = ad.values.indexOf(first as Pair<String, String>)
                if (i >= 0) { ad.values.removeAt(i); ad.notifyItemRemoved(i) }
            }
            21 -> {
                (second as LogFileAdapter).open(first as LogFile)
            }
            // The casts here must all succeed at run time. If onOpenBrandUrl is null, nothing is
            // opened.
            22 -> (second as ProfileAdapter).onOpenBrandUrl?.invoke(first as String)
            23 -> {
                (second as ProfileProviderAdapter).select(first as ProfileProvider)
            }
            24 -> {
                val item = second as RemoteProxyPickerSheet.Item.Node
                // Clicking the node that is already selected does nothing, so onSelect is not
                // called again for it.
                if (!item.selected) {
                    val sheet = first as RemoteProxyPickerSheet
                    val group = item.group
                    // Groups are replaced, not changed in place. The group named by the node is
                    // rebuilt with item.name in its third position, and name, type, selectable and
                    // nodes are copied unchanged. Every other group is kept as it is.
                    sheet.groups = sheet.groups.map { g ->
                        if (g.name == group) {
                            RemoteProxyGroup(g.name, g.type, item.name, g.selectable, g.nodes)
                        } else g
                    }
                    // Renders first so the sheet shows the new choice before onSelect is told
                    // which group and node were picked.
                    sheet.render()
                    sheet.onSelect(group, item.name)
                }
            }
            // If the clipboard service is not a ClipboardManager, the safe cast gives null and
            // nothing is copied.
            25 -> {
                (second as android.content.Context).getSystemService(android.content.Context.CLIPBOARD_SERVICE)
                    .let { it as? android.content.ClipboardManager }
                    ?.setPrimaryClip(android.content.ClipData.newPlainText("announcement", first as String))
                // The copied toast is shown even when the copy above was skipped.
                android.widget.Toast.makeText(second as android.content.Context, (second as android.content.Context).getString(R.string.announcement_copied), android.widget.Toast.LENGTH_SHORT).show()
            }
            // The callback runs before the dialog is dismissed, so it still runs while the dialog
            // is showing.
            26 -> {
                (second as () -> Unit).invoke()
                (first as AlertDialog).dismiss()
            }
            27 -> {
                (first as MainDashboard).activity.startActivity(LogsActivity::class.intent)
            }
            // Does nothing while the activity's design is null.
            28 -> {
                (first as MainDashboard).activity.design?.selectMainTab(MainDesign.MainTab.Profiles)
            }
            else -> {
                // Runs the wrapped action with the same view. It then dismisses the bar with
                // DISMISS_EVENT_ACTION, so the Snackbar callbacks see the dismissal as coming from
                // its action.
                val bar = second as Snackbar
                (first as View.OnClickListener).onClick(view)
                bar.dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION)
            }
        }
    }
}
