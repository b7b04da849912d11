package com.github.kr328.clash.design.adapter

import android.view.View

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile

import kotlin.jvm.internal.Ref

/** Resolves the ping targets and, if there are any, starts pinging them. */
internal class ShowPingClickListener(
    private val picker: ProxyPickerSheet,
    private val refresher: ProxyPickerSheetRefreshRunnable,
    private val binding: BottomSheetProxyGroupsBinding,
    private val profile: Profile,
    private val list: List<*>,
    private val indexRef: Ref.IntRef,
    private val nodeRef: Ref.ObjectRef<*>,
    private val groupRef: Ref.ObjectRef<*>,
    private val urlRef: Ref.ObjectRef<*>,
    private val delayRef: Ref.ObjectRef<*>,
) : View.OnClickListener {
    /**
     * Ping targets are resolved first; nothing is started when that lookup returns null.
     */
    override fun onClick(view: View) {
        val run =
            picker.pingTargets(profile,
                list,
                nodeRef,
                groupRef,
                urlRef,
                delayRef,
                indexRef,
            )
        if (run != null) {
            // The resolved pair supplies both ping arguments, and an empty string is passed as the
            // last argument.
            picker.startPing(profile,
                binding,
                refresher,
                run.first,
                run.second,
                "",
            )
        }
    }
}
