/*
 * Refreshes the TUN stack preference summary. It resolves the stack on the IO dispatcher, then
 * picks a summary format on the caller's context.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.design.preference.SelectableListImpl
import com.github.kr328.clash.service.store.ServiceStore
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateTunStackSummary(
    store: ServiceStore,
    stackPref: SelectableListImpl,
    activity: NetworkSettingsActivity,
) {
    val setting = store.tunStackMode
    // resolveTunStack reads the profile's config file from disk, so it runs off the calling
    // thread.
    val (cfgStack, resolved) = withContext(Dispatchers.IO) {
        resolveTunStack(store, setting, activity)
    }
    // A known stack configured by the profile that differs from the setting wins
    // the summary; otherwise only the auto setting shows its resolved stack.
    val knownKeys = setOf("system", "gvisor", "mixed", "mips")
    // Examples: with setting "auto" and profile stack "GVISOR", cfgStack "gvisor" differs from the
    // setting, so the first branch applies. With setting "system" and no profile stack, neither
    // branch matches and the summary stays unchanged.
    when {
        cfgStack in knownKeys && cfgStack != setting ->
            stackPref.setSummary(activity.getString(R.string.tun_stack_operator_fmt, resolved))
        setting == "auto" ->
            stackPref.setSummary(activity.getString(R.string.tun_stack_auto_fmt, resolved))
    }
}
