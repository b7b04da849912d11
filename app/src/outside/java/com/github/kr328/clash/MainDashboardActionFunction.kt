/*
 * Packs many small callbacks into one function object that switches on kind. Each case casts the
 * two stored values and the argument to the types it needs, so a mismatched kind fails at the
 * first cast. Cases set snackbar actions, launch coroutines, add or edit rules, build preference
 * rows and switch listeners, fit a bottom sheet to insets, edit a proxy chain, and release a
 * handler callback or a mutex. Several cases build further instances with new kinds; for example,
 * case 4 creates a case 5 instance for every device row.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.github.kr328.clash

import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.core.model.DesyncService
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.ApkBrokenDesign
import com.github.kr328.clash.design.LogcatDesign
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesignEditAction
import com.github.kr328.clash.design.RuleEditResult
import com.github.kr328.clash.design.RulesHubDesign
import com.github.kr328.clash.design.RulesHubRowBuilder
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.github.kr328.clash.design.preference.ClickablePreference
import com.github.kr328.clash.design.preference.PreferenceScreenScope
import com.github.kr328.clash.design.preference.SwitchScope
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.tips
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.ui.Insets
import com.github.kr328.clash.design.util.getPixels
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleSource
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.util.BypassPreset
import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.MutexImpl
import okhttp3.Request
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID

/**
 * The roles of first and second depend on kind. Every case returns Unit except 14, which returns
 * an updated UserLayer.
 */
internal class MainDashboardActionFunction(private val first: Any?, private val kind: Int, private val second: Any?) : (Any?) -> Any {
    /**
     * Fixes kind 10 and stores the profile as first and the design as second, the order case 10
     * casts them back in.
     */
    constructor( design: MainDesign,   profile: Profile): this(profile, 10, design)

    override fun invoke(arg: Any?): Any {
        when(kind){
            0-> {
                val bar = arg as Snackbar
                val self = first as MainDashboard
                val design = second as MainDesign
                // The listener keeps both the dashboard and the design, so the button can act on
                // either when tapped.
                bar.setAction(R.string.main_add_subscription,
                    MainDashboardClickListener(self, 0, design)
                )
                return Unit
            }
            1-> { val preset = arg as BypassPreset
                val callback = second
                (first as AccessControlActivity).launch { presetPickerJob(callback, preset) }
                return Unit }
            2->{ val sb = arg as Snackbar
                val dash = first as MainActivity
                val profile = second as UUID
                // The listener carries only the profile's UUID, not the profile itself.
                sb.setAction(R.string.edit, MainDashboardClickListener(dash, 1, profile))
                return Unit }
            3-> { val result = arg as RuleEditResult
                val design = second as RulesHubDesign
                val existing = first as RuleItem?
                if (existing == null) {
                    val fresh = RuleItem(UUID.randomUUID().toString(), "", result.type, result.value, result.policy,
                        result.enabled, false, RuleSource.MANUAL, null, false, 0
                    )
                    // The new rule goes in front of the user group while the auto group is handed
                    // over unchanged. renderList must follow the state swap, or the list keeps
                    // showing the old rules.
                    val (user, auto) = RulesHubRowBuilder.partitionRules(design.workingState.rules)
                    design.workingState = design.workingState.copy(rules = RulesHubRowBuilder.mergeOrderedRules(listOf(fresh) + user, auto))
                    design.renderList()

                } else {
                    // An existing rule is changed in place by its id, with the edit result wrapped
                    // in an action of kind 20.
                    val mutation =  FilesActivityAction(20, result)
                    design.mutateRule(existing.id, mutation)
                }
                return Unit
            }
            4-> { val scope = arg as PreferenceScreenScope
                scope.category(R.string.companion_devices_title)
                val devices = first as List<ControllerStore.PairedAgent>
                // With no paired devices, the category shows a single hint instead of rows.
                if (devices.isEmpty()) {
                    scope.tips(R.string.companion_no_devices_hint)
                } else {
                    devices.forEach { agent ->
                        val tv = second
                        // Every row starts with the same title and icon, and the setup block then
                        // runs case 5, which overwrites the title with the agent's own name.
                        scope.clickable(
                            R.string.companion_devices_title,
                            R.drawable.ic_baseline_tv
                        ) { MainDashboardActionFunction(agent, 5, tv)(this) }
                    }
                }

                return Unit

                }


            5-> { val preference = arg as ClickablePreference
                val agent = first as ControllerStore.PairedAgent
                preference.title = agent.name
                // A host of "box" and a port of 9090 give the summary "box:9090".
                preference.summary = "${agent.host}:${agent.port}"
                val tv = second
                // The click is handled by kind 4, which receives the untyped second value and the
                // agent.
                preference.clicked(PreferenceClickAction(tv, 4, agent))
                return Unit }
            6->{ val pref = arg as ClickablePreference
                val act = second as ApkBrokenActivity
                val design = first as ApkBrokenDesign
                // The click goes to kind 5 with the design and the activity, in that order.
                pref.clicked(PreferenceClickAction(design, 5, act))
                return Unit }
            7-> { val scope = arg as SwitchScope
                val tv = first
                val ui = second as UiStore
                // The switch listener receives first unchanged, without a cast, plus the UiStore.
                scope.listener = SwitchListenerAction(tv, 11, ui)
                return Unit }
            // Adds or removes the service id from the selected tags, but only for known ids.
            8->{ val enabled = arg as Boolean
                val svcId = (second as DesyncService).id
                val builder = first as Request.Builder
                // For known ids [a, b], toggling c does nothing. Enabling a twice keeps one copy,
                // because the set ignores duplicates, and disabling an absent id is a no-op.
                if ((builder.url as ArrayList<*>).contains(svcId)) {
                    val tags = builder.tags as LinkedHashSet<String>
                    if (enabled) tags.add(svcId)
                    else tags.remove(svcId)
                }
                return Unit }
            9-> { val message = arg as LogMessage
                val activity = second as LogcatActivity
                val design = first as LogcatDesign
                // The job runs on the design's scope, so it is tied to that design rather than to
                // the activity.
                design.launch { logcatMessageJob(message, activity,
                    design ) }
                return Unit }
            10->{ val sb = arg as Snackbar
                val design = second as MainDesign
                val prof = first as Profile
                // Unlike case 2, the edit action holds the whole profile and the design.
                sb.setAction(R.string.edit, MainDesignEditAction(design, prof, 0))
                return Unit }


            11->{ val scope = arg as SwitchScope
                val deps = first as ArrayList<*>
                val ui = second as UiStore
                // The same list object is passed on, so switches built through kind 12 add
                // themselves to it.
                scope.listener = SwitchListenerAction(deps, 12, ui)
                return Unit }
            12->{ val scope = arg as SwitchScope
                val deps = first as ArrayList<SwitchScope>
                // The scope is recorded before its listener is set, so the list holds every switch
                // created, even if wiring the listener fails.
                deps.add(scope)
                val store = second as ServiceStore
                scope.listener = ServiceStoreSwitchListener(17, store)
                return Unit }
            13-> { val insets = arg as Insets
                val dialog = first as AppBottomSheetDialog


                // Storing the insets first makes a repeated call with equal insets a no-op.
                if (dialog.insets != insets) {

                    dialog.insets = insets
                    val layout = second as FrameLayout
                    // The cast requires the sheet to sit directly in a CoordinatorLayout.
                    val params = layout.layoutParams as CoordinatorLayout.LayoutParams
                    val layoutDirection = layout.layoutDirection
                    val right = insets.end
                    val left = insets.start
                    // Start and end are mapped to left and right by layout direction: with start
                    // 10 and end 20, LTR gives left 10 and right 20, while RTL gives left 20 and
                    // right 10.
                    if (layoutDirection == android.util.LayoutDirection.LTR) {
                        params.setMargins(left, 0, right, 0)
                    } else {
                        params.setMargins(right, 0, left, 0)
                    }




                    val sheetPad = layout.context.getPixels(R.dimen.bottom_sheet_background_padding_top)
                    val sheetBase = layout.context.getPixels(R.dimen.bottom_sheet_header_height)


                    // Top padding is twice the background padding plus the header height, so
                    // values of 8 and 56 give 72. The bottom inset becomes the bottom padding.
                    layout.setPaddingRelative(
                        0,
                        sheetPad * 2 + sheetBase,

                        0,
                        insets.bottom
                    )
                }
                return Unit
            }

            14-> {
                val layer = arg as UserLayer
                // A null or blank value turns the update into a removal.
                val value = (first as String?)?.takeIf { !it.isBlank() }
                val key = second as String

                // A blank value removes the key from the proxy chain.
                val chain: Map<String, String> = if (value != null) {
                    // An empty chain gets a one-entry map. Otherwise the chain is copied before
                    // put, so the original layer's map is never changed, and replacing a key keeps
                    // its position.
                    if (layer.proxyChain.isEmpty()) Collections.singletonMap(key, value)
                    else LinkedHashMap(layer.proxyChain).apply { put(key, value) }
                } else {
                    // After removal, 0 or 1 entries collapse to emptyMap or singletonMap. For
                    // example, {a: x, b: y} minus b becomes a singleton {a: x}.
                    LinkedHashMap(layer.proxyChain).apply { remove(key) }.let { map
                        -> when (map.size) { 0 -> emptyMap(); 1 -> map.entries.iterator().next().let { entry -> Collections.singletonMap(entry.key, entry.value) }; else -> map
                    } }
                }
                // The original layer is returned unchanged only in the sense that a new copy
                // carries the new chain.
                return layer.copy(proxyChain = chain)
            }
            15->{ val handlerContext = first as HandlerContext
                val callback = second as Runnable
                // Drops the pending callback from the handler's queue so it does not run later.
                handlerContext.handler.removeCallbacks(callback)
                return Unit }
            else -> (first as MutexImpl).unlock(null)
        }
        // Any kind not listed unlocks the MutexImpl with a null owner and then returns Unit here.
        return Unit

    }

}
