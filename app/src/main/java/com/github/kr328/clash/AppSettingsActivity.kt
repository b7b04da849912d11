/*
 * The app settings screen: shows AppSettingsDesign, applies the chosen language as the app's
 * locale, keeps the app's tasks out of recents when asked, and holds the auto-restart choice as
 * the enabled state of RestartReceiver.
 */
package com.github.kr328.clash

import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.github.kr328.clash.design.AppSettingsDesign
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.ApplicationObserver
import kotlinx.coroutines.isActive

class AppSettingsActivity : BaseActivity<AppSettingsDesign>() {
    private val restartReceiver: ComponentName
        get() = ComponentName(this, RestartReceiver::class.java)

    /** Whether the proxy starts again after a reboot or an app update (RestartReceiver is enabled). */
    var autoRestart: Boolean
        get() = packageManager.getComponentEnabledSetting(restartReceiver) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        set(value) = packageManager.setComponentEnabledSetting(
            restartReceiver,
            if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )

    override suspend fun main() {
        val design = AppSettingsDesign(this, uiStore, ServiceStore(this))
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                AppSettingsDesign.Request.ApplyLanguage -> {
                    val tag = uiStore.appLanguage.tag
                    AppCompatDelegate.setApplicationLocales(
                        if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList()
                        else LocaleListCompat.forLanguageTags(tag),
                    )
                }
                AppSettingsDesign.Request.ReCreateAllActivities ->
                    ApplicationObserver.createdActivities.filter { !it.isFinishing }.forEach {
                        if (it is MainActivity) it.softRecreateRequests.trySend(Unit) else it.recreate()
                    }
            }
        }
    }

    /** Keeps the app's tasks out of the recent apps list, or lets them back, as stored. */
    fun applyHideFromRecents() {
        getSystemService(ActivityManager::class.java)?.appTasks?.forEach {
            it.setExcludeFromRecents(uiStore.hideFromRecents)
        }
    }
}
