/*
 * The settings hub's geo and override cards open their screens; in the override screen, allowing
 * LAN reaches the engine's persisted override on leaving, and a confirmed reset clears it.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.RemoteService
import com.google.android.material.card.MaterialCardView
import com.nemu.clashfest.clash.alpha.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OverrideSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)

    @After
    fun tearDown() {
        // The engine is reset after the test so the persisted override written here does not leak
        // into other tests.
        Clash.reset()
    }

    /**
     * Each round re-delivers the binder to every bound connection, advances the looper by 10 ms,
     * checks the condition and sleeps 10 ms. After 1500 rounds it throws an AssertionError naming
     * what never happened.
     */
    private fun await(binder: IBinder, what: String, condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /**
     * The walk is depth-first, so cards come out in layout order. A MaterialCardView returns at
     * once, so cards nested inside a card are not collected.
     */
    private fun cards(view: View): List<MaterialCardView> = when (view) {
        is MaterialCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The preference row under [view] whose title is [title]. */
    private fun row(view: View, title: String): MaterialCardView? =
        cards(view).firstOrNull { card -> texts(card).any { it.text.toString() == title } }

    /**
     * Subclasses of TextView, such as buttons, are collected too, so a title held in any of them
     * matches.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The item is clicked on the latest AlertDialog's list; the cast throws if the latest dialog
     * is not an AlertDialog.
     */
    private fun chooseLatest(item: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
    }

    @Test
    fun hubOpensGeoAndOverrideWhereAllowLanReachesTheEngineAndResetClearsIt() {
        // A real RemoteService is created in this process, and its onBind binder is what every
        // bindService to that component receives.
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Cards in order: app, companion, geo, network, meta features, DNS hosts, tunnels, override.
        val opened = listOf(2, 7).map { index ->
            cards(hub.design!!.root)[index].performClick()
            // nextStartedActivity removes the intent it returns, so the check for the second card
            // sees only the new start.
            await(binder, "started") { shadowOf(hub).peekNextStartedActivity() != null }
            shadowOf(hub).nextStartedActivity
        }
        assertEquals(
            listOf(GeoSettingsActivity::class.java.name, OverrideSettingsActivity::class.java.name),
            opened.map { it.component!!.className },
        )

        // The screen is built from the very intent the hub sent.
        val first = Robolectric.buildActivity(OverrideSettingsActivity::class.java, opened[1]).setup().get()
        val allowLan = app.getString(R.string.allow_lan)
        // The row counts as ready only once it has a click listener, which happens after the
        // screen has bound its data.
        await(binder, "screen") { first.design?.let { row(it.root, allowLan)?.hasOnClickListeners() } == true }
        row(first.design!!.root, allowLan)!!.performClick()
        await(binder, "choices") { ShadowDialog.getLatestDialog() is AlertDialog }
        // The test asserts that choice 1 ends with allowLan true in the persisted slot.
        chooseLatest(1)
        // The engine is checked only after finish, matching the rule that the change reaches it on
        // leaving.
        first.finish()
        await(binder, "override written") { Clash.queryOverride(Clash.OverrideSlot.Persist).allowLan == true }

        // A second instance from the same intent starts with the override as persisted by the
        // first.
        val second = Robolectric.buildActivity(OverrideSettingsActivity::class.java, opened[1]).setup().get()
        val reset = app.getString(R.string.reset_override_settings)
        await(binder, "reset row") { second.design?.let { row(it.root, reset)?.hasOnClickListeners() } == true }
        row(second.design!!.root, reset)!!.performClick()
        // The reset needs a confirmation dialog; its positive button is what clears the override.
        await(binder, "confirm") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The confirmed reset both finishes the screen and leaves allowLan unset (null) in the
        // persisted slot.
        await(binder, "override cleared") { second.isFinishing && Clash.queryOverride(Clash.OverrideSlot.Persist).allowLan == null }
    }
}
