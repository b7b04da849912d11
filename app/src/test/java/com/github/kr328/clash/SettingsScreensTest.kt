/*
 * The settings hub opens the app and network screens; hiding the app icon turns the launcher
 * alias off; in network settings, switching IPv6 off is
 * stored and reaches the engine's persisted override on leaving, and the TUN stack row shows the
 * chosen stack (the resolved one for "auto").
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.store.ServiceStore
import com.google.android.material.card.MaterialCardView
import com.nemu.clashfest.clash.alpha.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Covers the settings hub's targets for two cards, three rows in network settings (IPv6, TUN
 * stack, proxy credentials) and the hide-icon row in app settings. Rows are found as
 * MaterialCardViews by title text through cards and find, which walk the view tree. await idles
 * the main looper and, when given a binder, re-delivers it to bound connections. The IPv6 test
 * passes the binder because its change reaches the engine through RemoteService when the screen is
 * left. Stored choices are read back through ServiceStore on the app context. The credentials test
 * completes the biometric prompt by writing an authentication result into the prompt's view model
 * by reflection.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)

    /**
     * With a null binder no connection is served. It polls up to 1500 rounds of about 20 ms and
     * returns quietly on timeout.
     */
    private fun await(binder: android.os.IBinder? = null, condition: () -> Boolean) {
        repeat(1500) {
            if (binder != null) shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first in layout order. It stops at a card and does not search inside it.
     */
    private fun cards(view: View): List<MaterialCardView> = when (view) {
        is MaterialCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The preference row (card) under [view] whose title is [title]. */
    private fun row(view: View, title: String) = cards(view).firstOrNull { find(it, title) != null }

    /**
     * Matches the whole text exactly and returns the first hit depth-first. row uses it to pick
     * the first card holding the title.
     */
    private fun find(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun hubCardsOpenAppAndNetworkSettings() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val cards = cards(activity.design!!.root)
        // Indices 0 and 3 are the app and network cards. Each started intent is awaited and
        // consumed before the next click, so the second result cannot be the first intent.
        val opened = listOf(0, 3).map { index ->
            cards[index].performClick()
            await { shadowOf(activity).peekNextStartedActivity() != null }
            shadowOf(activity).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(AppSettingsActivity::class.java.name, NetworkSettingsActivity::class.java.name), opened)
    }

    @Test
    fun ipv6OffIsStoredAndReachesTheEngineOverride() {
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        // Shares the storage the screen reads. Setting true first means the click must flip it to
        // false.
        val store = ServiceStore(app)
        store.allowIpv6 = true

        val controller = Robolectric.buildActivity(NetworkSettingsActivity::class.java).setup()
        val root = controller.get().design!!.root
        // The row becomes clickable only once the screen has attached its listeners.
        await { row(root, app.getString(R.string.allow_ipv6))?.hasOnClickListeners() == true }
        row(root, app.getString(R.string.allow_ipv6))!!.performClick()
        assertFalse(store.allowIpv6)

        // Leaving the screen is what sends the stored value to the engine's Persist override
        // through the bound service.
        controller.get().finish()
        await(binder) { controller.get().isFinishing && Clash.queryOverride(Clash.OverrideSlot.Persist).ipv6 == false }
        assertEquals(false, Clash.queryOverride(Clash.OverrideSlot.Persist).ipv6)
    }

    @Test
    fun tunStackChoiceShowsItsSummary() {
        val root = Robolectric.buildActivity(NetworkSettingsActivity::class.java).setup().get().design!!.root
        val title = app.getString(R.string.tun_stack_mode)
        // For "auto" the summary names the resolved stack, here formatted with "gvisor".
        val auto = app.getString(R.string.tun_stack_auto_fmt, "gvisor")
        await { find(root, auto) != null }
        assertEquals(auto, find(row(root, title)!!, auto)?.text.toString())

        row(root, title)!!.performClick()
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        await { find(row(root, title)!!, app.getString(R.string.tun_stack_system)) != null }
        // Stored as the lower-case "system", and the row's summary switches to the
        // tun_stack_system text.
        assertEquals("system", ServiceStore(app).tunStackMode)
    }

    @Test
    fun hideAppIconDisablesTheLauncherAlias() {
        val root = Robolectric.buildActivity(AppSettingsActivity::class.java).setup().get().design!!.root
        val title = app.getString(R.string.hide_app_icon_title)
        await { row(root, title)?.hasOnClickListeners() == true }
        row(root, title)!!.performClick()
        // The launcher alias is addressed by its class name. After the click it reads as disabled
        // in the package manager.
        assertEquals(
            android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, "com.github.kr328.clash.MainActivityAlias")),
        )
    }

    @Test
    fun credentialsShowAfterTheDeviceConfirms() {
        val activity = Robolectric.buildActivity(NetworkSettingsActivity::class.java).setup().get()
        val root = activity.design!!.root
        val title = app.getString(R.string.local_proxy_credentials)
        await { row(root, title)?.hasOnClickListeners() == true }
        row(root, title)!!.performClick()
        // No dialog yet: the credentials stay hidden until the device confirms the user.
        assertEquals(null, ShadowDialog.getLatestDialog())
        // The device (the biometric prompt) reports a confirmed user to the prompt's model.
        val model = androidx.lifecycle.ViewModelProvider(activity)[androidx.biometric.BiometricViewModel::class.java]
        // The constructor is not public, so it is made accessible and called with null and 1.
        val result = androidx.biometric.BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(null, 1)
        // Calling the non-public setter delivers the result to the prompt, as a real confirmation
        // would.
        model.javaClass.getDeclaredMethod("setAuthenticationResult", result.javaClass).apply { isAccessible = true }(model, result)
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        // The dialog text must include the stored proxy password. The lazy message prints the text
        // on failure.
        assert(message.contains(ServiceStore(app).localProxyPassword)) { message }
    }
}
