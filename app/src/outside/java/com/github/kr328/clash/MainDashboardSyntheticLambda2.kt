/*
 * One function object serving many small callbacks: a classId fixed at construction picks the body
 * invoke runs, and the two captured values plus the argument are cast to that body's types. Bodies
 * install Snackbar actions, launch coroutines, add or edit rules, build companion device rows,
 * wire switch listeners, relayout a bottom sheet, rewrite a layer's proxy chain, and release a
 * handler callback or a mutex. Branch 4 creates branch 5 instances, one per paired agent.
 */
package com.github.kr328.clash

import android.util.LayoutDirection
import android.widget.FrameLayout
import androidx.camera.camera2.internal.`Camera2CapturePipeline$$ExternalSyntheticLambda0`
import androidx.camera.camera2.interop.`CaptureRequestOptions$Builder$$ExternalSyntheticLambda0`
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.github.kr328.clash.companion.controller.ControllerStore.PairedAgent
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.ApkBrokenDesign
import com.github.kr328.clash.design.LogcatDesign
import com.github.kr328.clash.design.LogcatDesignAdapter11
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesignSyntheticLambda11
import com.github.kr328.clash.design.RuleEditResult
import com.github.kr328.clash.design.RulesHubDesign
import com.github.kr328.clash.design.RulesHubRowBuilder
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.github.kr328.clash.design.preference.ClickablePreference
import com.github.kr328.clash.design.preference.ScreenPreferenceScreenImpl1
import com.github.kr328.clash.design.preference.SwitchSwitchImpl1
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.ui.Insets
import com.github.kr328.clash.design.util.getPixels
import com.github.kr328.clash.qr.QrScanActivitySyntheticLambda3
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleSource
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.util.BypassPreset
import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.MutexImpl
import kotlin.text.`Regex$$ExternalSyntheticLambda0`

/**
 * value0 and value1 have no fixed roles; each branch casts them in its own order.
 */
class MainDashboardSyntheticLambda2(
    private val value0: Any?,
    private val classId: Int,
    private val value1: Any?,
) : (Any?) -> Any? {

    /**
     * Puts the profile in value0 and the design in value1, the order branch 9 casts them in.
     */
    constructor(design: MainDesign, profile: Profile) : this(profile, 9, design)

    // Each classId stands for a different captured lambda body.
    override fun invoke(o: Any?): Any? {
        // A wrong pairing of id and values fails with ClassCastException at the branch's casts
        // when invoke runs.
        val o1 = value0
        val o2 = value1
        when (classId) {
            // Adds an add-subscription action handled by MainDashboardClickListener with id 0 and
            // the design.
            0 -> {
                val snackbar = o as Snackbar
                val dashboard = o1 as MainDashboard
                val design = o2 as MainDesign
                snackbar.setAction(
                    R.string.main_add_subscription,
                    MainDashboardClickListener(dashboard, 0, design),
                )
            }
            // Launches a block on the AccessControlActivity in value0, built from the function in
            // value1 and the chosen preset.
            1 -> {
                val preset = o as BypassPreset
                val function = o2 as Function2<*, *, *>
                val o3 = AccessControlActivityShowPresetPicker21(
                    function,
                    preset,
                    null,
                )
                (o1 as com.github.kr328.clash.AccessControlActivity).launch(block = o3)
            }
            // Like branch 0, but the edit action carries the UUID and uses listener id 1.
            2 -> {
                val snackbar = o as Snackbar
                val activity = o1 as MainActivity
                val uuid = o2 as UUID
                snackbar.setAction(R.string.edit, MainDashboardClickListener(activity, 1, uuid))
            }
            // Applies a rule editor result: a null value0 adds a new rule, otherwise the existing
            // rule is changed by its id.
            3 -> {
                val result = o as RuleEditResult
                val design = o2 as RulesHubDesign
                val existing = o1 as RuleItem?
                if (existing == null) {
                    // Random id plus the result's type, value, policy and enabled flag; the source
                    // is MANUAL and the other fields are fixed.
                    val item = RuleItem(
                        UUID.randomUUID().toString(),
                        "",
                        result.type,
                        result.value,
                        result.policy,
                        result.enabled,
                        false,
                        RuleSource.MANUAL,
                        null,
                        false,
                        0,
                    )
                    // The new rule goes ahead of the current manual rules before merging back with
                    // the built-in ones, so manual [a, b] becomes [new, a, b].
                    val (manual, builtin) = RulesHubRowBuilder.partitionRules(design.workingState.rules)
                    design.workingState = design.workingState.copy(
                        rules = RulesHubRowBuilder.mergeOrderedRules(listOf(item) + manual, builtin),
                    )
                    design.renderList()
                } else {
                    // mutateRule gets the rule id and a function object with id 16 wrapping the
                    // result.
                    design.mutateRule(
                        existing.id,
                        FilesActivitySyntheticLambda0(16, result),
                    )
                }
            }
            // Companion device section: a hint when no agents are paired, otherwise one clickable
            // row per agent.
            4 -> {
                val o3 = o as ScreenPreferenceScreenImpl1
                o3.category(R.string.companion_devices_title)
                val list = o1 as List<*>
                if (list.isEmpty()) {
                    o3.tips(R.string.companion_no_devices_hint)
                } else {
                    list as List<PairedAgent>
                    for (agent in list) {
                        val integer: Int? = R.drawable.ic_baseline_tv
                        val o4 = o2 as CompanionActivityMainTv1
                        // Each row gets the same string resource, a TV drawable and a branch 5
                        // instance bound to that agent.
                        o3.clickable(
                            R.string.companion_devices_title,
                            integer,
                            null,
                            MainDashboardSyntheticLambda2(agent, 5, o4),
                        )
                    }
                }
            }
            // Title is the agent name and the summary joins host and port, so host h and port 8080
            // show "h:8080"; clicks go to an object with id 4 holding the activity object and
            // agent.
            5 -> {
                val preference = o as ClickablePreference
                val agent = o1 as PairedAgent
                preference.title = agent.name
                preference.summary = "${agent.host}:${agent.port}"
                val o3 = o2 as CompanionActivityMainTv1
                preference.clicked(`Regex$$ExternalSyntheticLambda0`(o3, 4, agent))
            }
            // Only attaches a click handler, id 5, holding the design and the activity.
            6 -> {
                val preference = o as ClickablePreference
                val activity = o2 as ApkBrokenActivity
                val design = o1 as ApkBrokenDesign
                preference.clicked(`Regex$$ExternalSyntheticLambda0`(design, 5, activity))
            }
            // Listener is an object with id 11 over the activity object and the UiStore.
            7 -> {
                val o3 = o as SwitchSwitchImpl1
                val o4 = o1 as CompanionActivityMainTv1
                val store = o2 as UiStore
                o3.listener = `CaptureRequestOptions$Builder$$ExternalSyntheticLambda0`(o4, 11, store)
            }
            // Launches a block on the log design built from the message, activity and design.
            8 -> {
                val message = o as LogMessage
                val activity = o2 as LogcatActivity
                val design = o1 as LogcatDesign
                design.launch(block = LogcatDesignAdapter11(message, activity, design, null))
            }
            9 -> {
                val snackbar = o as Snackbar
                val design = o2 as MainDesign
                val profile = o1 as Profile
                snackbar.setAction(R.string.edit, MainDesignSyntheticLambda11(design, profile))
            }
            // Like branch 7, but the listener holds the list instead, with id 12.
            10 -> {
                val o3 = o as SwitchSwitchImpl1
                val list = o1 as ArrayList<*>
                val store = o2 as UiStore
                o3.listener = `CaptureRequestOptions$Builder$$ExternalSyntheticLambda0`(list, 12, store)
            }
            11 -> {
                // The switch joins the shared list before its listener is set, so the list
                // collects each switch this branch handles.
                val o3 = o as SwitchSwitchImpl1
                (o1 as ArrayList<Any?>).add(o3)
                val store = o2 as ServiceStore
                o3.listener = `Camera2CapturePipeline$$ExternalSyntheticLambda0`(16, store)
            }
            // Relayouts a bottom sheet on new insets; equal insets skip everything, and the dialog
            // stores the new insets first.
            12 -> {
                val insets = o as Insets
                val dialog = o1 as AppBottomSheetDialog
                if (dialog.insets != insets) {
                    dialog.insets = insets
                    val view = o2 as FrameLayout
                    val params = view.layoutParams as CoordinatorLayout.LayoutParams
                    // Left-to-right puts start on the left; otherwise end goes left and start
                    // right.
                    if (view.layoutDirection == LayoutDirection.LTR) {
                        params.setMargins(insets.start, 0, insets.end, 0)
                    } else {
                        params.setMargins(insets.end, 0, insets.start, 0)
                    }
                    // Top padding fits the header plus twice the background top padding, e.g. 56 +
                    // 2 * 8 = 72 pixels; bottom padding equals the inset.
                    view.setPaddingRelative(
                        0,
                        view.context.getPixels(R.dimen.bottom_sheet_header_height)
                            + 2 * view.context.getPixels(R.dimen.bottom_sheet_background_padding_top),
                        0,
                        insets.bottom,
                    )
                }
            }
            // Returns a copy of the layer with one proxy chain entry set or removed; a null or
            // blank string removes key.
            13 -> {
                val layer = o as UserLayer
                val s = o1 as String?
                val key = o2 as String
                val normalized = if (s.isNullOrBlank()) null else s
                val map: Map<String, String> = if (normalized != null) {
                    val existing = layer.proxyChain
                    // An empty chain becomes a one-entry map; otherwise a LinkedHashMap copy keeps
                    // order, so {a=x} with key b and "y" gives {a=x, b=y}.
                    if (existing.isEmpty()) Collections.singletonMap(key, normalized) else {
                        val copy = LinkedHashMap(existing)
                        copy[key] = normalized
                        copy
                    }
                } else {
                    val copy = LinkedHashMap(layer.proxyChain)
                    copy.remove(key)
                    // {a=x} minus a gives an empty map, {a=x, b=y} minus a a one-entry map of b=y;
                    // larger maps stay as the copy.
                    when (copy.size) {
                        0 -> emptyMap()
                        1 -> {
                            val entry = copy.entries.iterator().next()
                            Collections.singletonMap(entry.key, entry.value)
                        }
                        else -> copy
                    }
                }
                return layer.copy(proxyChain = map)
            }
            // Removes pending posts of that runnable from the handler behind the HandlerContext.
            14 -> {
                (o1 as HandlerContext).handler.removeCallbacks(o2 as QrScanActivitySyntheticLambda3)
            }
            else -> {
                (o2 as MutexImpl.CancellableContinuationWithOwner).javaClass
                (o1 as MutexImpl).unlock(null)
            }
        }
        // Every branch but 13 returns Unit, including the fallback for ids outside 0 to 14, which
        // casts value1 and unlocks value0's mutex with a null owner.
        return Unit
    }
}
