/*
 * The settings hub: a tap on the meta features card opens that screen, whose confirmed reset clears
 * the engine's persisted override; the language screen applies the checked language as the locale.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.DialogInterface
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.google.android.material.card.MaterialCardView
import com.nemu.clashfest.clash.alpha.R
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Checks three settings screens: the position of the meta features card in the hub, the confirmed
 * reset on the meta features screen, and the language choice. settle idles the main looper and
 * sleeps between checks. The reset test binds a hand-built IRemoteService whose clash() manager is
 * a dynamic proxy. The proxy records each clearOverride argument and throws on any other call. The
 * language test reads AppCompatDelegate's application locales after a radio button click.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * At most 1000 rounds of idle plus 20 ms sleep, then returns quietly, leaving the assertion
     * after it to report.
     */
    private fun settle(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first in child order, so the list follows layout order. It does not look inside a
     * card, so a card nested in a card is not listed.
     */
    private fun cards(view: View): List<MaterialCardView> = when (view) {
        is MaterialCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun metaFeaturesCardOpensItsScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Cards in order: app, companion, geo, network, meta features, DNS hosts, tunnels, override.
        cards(activity.design!!.root)[4].performClick()
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(
            MetaFeatureSettingsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className,
        )
    }

    @Test
    fun confirmedResetClearsThePersistedOverride() {
        val cleared = mutableListOf<Any?>()
        // The handler appends args[0] for clearOverride. Any other manager call throws, so the
        // screen must call clearOverride and nothing else on the manager.
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IClashManager::class.java)) { _, method, args ->
            if (method.name == "clearOverride") cleared += args[0] else throw UnsupportedOperationException(method.name)
        } as IClashManager
        // A Binder that also implements IRemoteService. profile() throws, so the screen must not
        // reach the profile manager.
        val service = object : Binder(), IRemoteService {
            override fun clash(): IClashManager = manager
            override fun profile(): IProfileManager = throw UnsupportedOperationException()
        }
        val component = ComponentName(app, RemoteService::class.java)
        // Registered before the activity is built, so the screen's bind resolves to this fake.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service)

        val activity = Robolectric.buildActivity(MetaFeatureSettingsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.clear_view).performClick()
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle {
            // Hands the fake to every bound connection each round. The screen finishes once the
            // clear has gone through.
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, service) }
            activity.isFinishing
        }
        // Exactly one clearOverride call, with the Persist slot.
        assertEquals(listOf(Clash.OverrideSlot.Persist), cleared)
    }

    @Test
    fun checkedLanguageBecomesTheAppLocale() {
        val activity = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.language_ru).performClick()
        // The locale list is empty until the choice is applied, so the wait ends on the first
        // non-empty value, "ru".
        settle { !AppCompatDelegate.getApplicationLocales().isEmpty }
        assertEquals("ru", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }
}
