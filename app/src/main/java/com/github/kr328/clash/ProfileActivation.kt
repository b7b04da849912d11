/*
 * Binds one profile to a suspend callback that takes the profile manager. An imported profile is
 * made active and the global proxy selection is then checked; an unimported profile is left as it
 * is, and a long toast offers to open its editor instead.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.nemu.clashfest.clash.alpha.R

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 供 [withProfile] 使用的、已绑定具体配置的激活回调。
 * 未导入的配置不能设为当前配置，改为弹出提示；激活成功后确保全局代理选择有效。
 */
internal class ProfileActivation(
    private val actions: MainProfileActions,
    private val design: MainDesign,
    private val profile: Profile,
) {
    @OptIn(DelicateCoroutinesApi::class)
    @Suppress("OPT_IN_USAGE")
    suspend fun invoke(manager: IProfileManager) {
        if (!profile.imported) {
            design.showToast(
                R.string.active_unsaved_tips,
                ToastDuration.Long,
            ) {
                // The editor is opened from a coroutine on the main dispatcher, launched from the
                // toast's callback.
                GlobalScope.launch(Dispatchers.Main) { actions.activity.openEditor(profile.uuid) }
            }
            return
        }
        manager.setActive(profile)
        // Reached only for imported profiles, after setActive has returned.
        actions.activity.proxyRuntime.ensureGlobalSelectionSafeWithRetry()
    }
}
