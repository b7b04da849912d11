/*
 * A single callable that runs one of three actions, chosen by the constructor that built it. The
 * three actions are: resetting cached rows and handing a saved group index to a stored callback,
 * applying a proxy node choice for a profile, and showing a popup list for a selectable
 * preference. Each constructor stores a tag in classId and its arguments in five untyped slots.
 * invoke switches on the tag and casts the slots back, so what a slot holds depends entirely on
 * the tag.
 */
package com.github.kr328.clash.design.adapter

import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.ListPopupWindow

import com.caverock.androidsvg.SVG
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.preference.PreferenceScreenImpl
import com.github.kr328.clash.design.preference.SelectableListImpl
import com.github.kr328.clash.design.preference.SelectableListItemClickListener
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R

import java.util.ArrayList

import kotlin.jvm.internal.MutablePropertyReference0Impl
import kotlin.jvm.internal.Ref

class ProxyPickerSheetAction : () -> Any {
    /**
     * Set only to 0, 1 or 2 by the constructors; invoke treats any value other than 0 or 1 as the
     * popup action.
     */
    private val classId: Int
    private val arg0: Any?
    private val arg1: Any?
    private val arg2: Any?
    private val arg3: Any?
    private val arg4: Any?

    constructor(
        ref: Ref.ObjectRef<*>,
        svg: SVG,
        profile: Profile,
        ref1: Ref.ObjectRef<*>,
        ref2: Ref.IntRef,
    ) : super() {
        this.classId = 0
        this.arg0 = ref
        this.arg1 = svg
        this.arg2 = profile
        this.arg3 = ref1
        this.arg4 = ref2
    }

    constructor(
        binder: ProxyNodeRowBinder,
        profile: Profile,
        s: String,
        proxy: Proxy,
        function: () -> Unit,
    ) : super() {
        // Slots are not in parameter order here: the proxy goes in arg1 and the profile in arg2,
        // which is the layout branch 1 casts against.
        this.classId = 1
        this.arg0 = binder
        this.arg1 = proxy
        this.arg2 = profile
        this.arg3 = s
        this.arg4 = function
    }

    constructor(
        o: PreferenceScreenImpl,
        o1: SelectableListImpl,
        impl1: MutablePropertyReference0Impl,
        integers: Array<Int>,
        os: Array<Any?>,
    ) : super() {
        // The property reference goes in arg1 and the selectable list in arg3, swapped relative to
        // the parameter order.
        this.classId = 2
        this.arg0 = o
        this.arg1 = impl1
        this.arg2 = integers
        this.arg3 = o1
        this.arg4 = os
    }

    override fun invoke(): Any {
        when (classId) {
            0 -> {
                val result = arg3 as Ref.ObjectRef<Any?>
                val ignored = arg4 as Ref.IntRef
                result.element = null
                ignored.element = -1
                // The saved index is looked up by the profile's uuid on the object behind arg1's
                // rootElement, defaulting to 0 when none is stored. It is then passed to the (Int)
                // -> Unit held in arg0's element.
                val restoreRaw0 =
                    ((arg1 as SVG).rootElement as ProfileAdapter)
                        .selectedGroupIndex[(arg2 as Profile).uuid]
                        ?: 0
                (arg0 as Ref.ObjectRef<*>).element.let { ( it as (Int) -> Unit ).invoke(restoreRaw0) }
                return Unit
            }
            1 -> {
                val binder = arg0 as ProxyNodeRowBinder
                val adapter = binder.adapter
                // Counts as active only when the engine is running and the selection uses the
                // engine for this profile.
                val active =
                    adapter.clashRunning &&
                        adapter.selection.useEngineFor(arg2 as Profile)
                val isImported = (arg2 as Profile).imported
                val currentProfile = (arg2 as Profile).uuid
                // allow switching if the engine is used for the profile, the imported profile is the
                // active one, or an imported profile is activated first while nothing is running
                val willReAct = isImported && !adapter.clashRunning && adapter.activeProfileUuid == null
                // Example: an imported profile is tapped while the engine is stopped and no
                // profile is active. willReAct and effectivelyActive are both true, so onClicked
                // runs and the selection is applied. The same tap on a non-imported profile gives
                // false.
                val effectivelyActive =
                    active || (isImported && currentProfile == adapter.activeProfileUuid) || willReAct
                // onClicked runs before the pending selection is recorded.
                if (willReAct) {
                    adapter.onClicked(arg2 as Profile)
                }
                if (effectivelyActive) {
                    // The pending selection is recorded before the stored function runs and before
                    // onProxyNodeSelected is notified.
                    adapter.setPendingProxySelection(
                        (arg2 as Profile).uuid,
                        arg3 as String,
                        (arg1 as Proxy).name,
                    )
                    ;(arg4 as () -> Unit).invoke()
                    adapter.onProxyNodeSelected.invoke(arg2 as Profile, arg3 as String, (arg1 as Proxy).name)
                    return true
                } else {
                    return false
                }
            }
            else -> {
                val integers = arg2 as Array<Int>
                val source = arg0 as PreferenceScreenImpl
                // Labels are resolved from the resource ids in array order, one per popup row.
                val labels = ArrayList<CharSequence>(integers.size)
                for (res in integers) {
                    labels.add((arg0 as PreferenceScreenImpl).context.getText(res))
                }
                val popup = ListPopupWindow((arg0 as PreferenceScreenImpl).context)
                val selectable = arg3 as SelectableListImpl
                val adapter = PopupListAdapter(source.context, labels, selectable.selected)
                val impl = arg1 as MutablePropertyReference0Impl
                val os = arg4 as Array<Any?>
                popup.setAdapter(adapter)
                popup.mDropDownAnchorView = selectable.delegate.binding.mRoot
                val contentWidth = FrameLayout(source.context)
                // UNSPECIFIED specs let each row report its natural width.
                val launchWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val intValue = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val first = 0
                val k = adapter.texts.size
                var categoryHeader = 0
                var single: View? = null
                var widest = 0
                // Each row is measured to find the widest. A row view is reused only while the
                // view type stays the same; on a type change it is reset to null so the adapter
                // creates a fresh one.
                for (type in first until k) {
                    val locWidth = adapter.getItemViewType(type)
                    if (locWidth != categoryHeader) {
                        categoryHeader = locWidth
                        single = null
                    }
                    single = adapter.getView(type, single, contentWidth)
                    single!!.measure(launchWidth, intValue)
                    val measured = single.measuredWidth
                    if (measured > widest) widest = measured
                }
                // The popup is at least the minimum menu width. For example, a widest row of 180
                // px with a 200 px minimum gives 200 px.
                val popupWidth =
                    (widest.coerceAtLeast(
                        source.context.resources.getDimensionPixelSize(
                            R.dimen.dialog_menu_min_width,
                        ),
                    ))
                popup.mDropDownWidth = popupWidth
                // Modal and focusable, so the popup takes touch and key input until dismissed.
                popup.mModal = true
                popup.mPopup.isFocusable = true
                // The horizontal offset is the header component size plus two header margins. For
                // example, 40 + 2 × 16 = 72 px.
                val popupIconSize =
                    source.context.resources.getDimensionPixelSize(
                        R.dimen.item_header_component_size,
                    ) + source.context.resources.getDimensionPixelSize(R.dimen.item_header_margin) * 2
                popup.mDropDownHorizontalOffset = popupIconSize
                // The item click listener receives the popup, screen, selectable list, property
                // reference and array.
                val listener = SelectableListItemClickListener(popup, source, selectable, impl, os)
                popup.mItemClickListener = listener
                popup.show()
                return Unit
            }
        }
    }
}
