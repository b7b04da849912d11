/*
 * The companion screens: the TV screen's enable row starts the gateway and shows its pairing QR
 * code, a pairing revoked there stops authorizing; the phone screen's switch shows the stored
 * state, stops the gateway and starts it again, whose pairing code then shows. (Scanning a pairing code is tested with the
 * remote-control screen, CompanionRemoteActivityTest.)
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.agent.PairingStore
import com.github.kr328.clash.qr.ScanQrCode
import com.nemu.clashfest.clash.alpha.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CompanionActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric only records startService, so the test builds the gateway itself from the
     * recorded intent and destroys it after each test.
     */
    private var gateway: CompanionGatewayService? = null

    @After
    fun tearDown() {
        gateway?.onDestroy()
    }

    /**
     * Each poll moves the main looper 500 ms forward, so delayed posts also run. There are up to
     * 500 rounds, and a timeout returns without failing.
     */
    private fun settle(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun enableShowsQrAndRevokeStopsToken() {
        val activity = Robolectric.buildActivity(CompanionActivityTv::class.java).setup().get()
        settle { activity.design != null }
        val design = activity.design as com.github.kr328.clash.companion.ui.CompanionTvDesign
        design.enableRow.performClick()
        // Drains recorded service starts until the gateway's intent; first() throws if no start
        // was recorded.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == CompanionGatewayService::class.java.name }
        gateway = Robolectric.buildService(CompanionGatewayService::class.java, started).create().get()

        settle { design.qr.visibility == View.VISIBLE && design.qr.drawable != null }
        val bitmap: Bitmap = (design.qr.drawable as BitmapDrawable).bitmap
        // Copies the QR bitmap row by row into an ARGB IntArray, the form the decoder takes.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val text = ScanQrCode.decode(bitmap.width, bitmap.height, pixels)!!
        // The decoded pairing text must carry the gateway's port and fingerprint.
        assertTrue(text, text.contains(":${CompanionGatewayService.port}?"))
        assertTrue(text, text.contains("fp=${CompanionGatewayService.fingerprint}"))

        // The token is the text between "token=" and the next '&', or the end. For example,
        // "...?token=abc&fp=x" gives "abc".
        val token = text.substringAfter("token=").substringBefore('&')
        val store = PairingStore(app)
        // Authorizing with the fresh token succeeds and adds a pairing, so the TV list should then
        // show one row.
        assertNotNull(store.authorize(token, "phone"))
        settle { design.pairings.childCount == 1 }
        // Tapping the row opens a confirm dialog. Its positive button revokes the pairing, after
        // which the same token no longer authorizes.
        design.pairings.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { true }
        assertNull(store.authorize(token, "phone"))
    }

    @Test
    fun phoneSwitchShowsStoredStateAndStopsAndStartsGateway() {
        // Stored before the screen opens, so the switch must come up already checked.
        CompanionStore(app).agentEnabled = true
        val activity = Robolectric.buildActivity(CompanionActivity::class.java).setup().get()
        settle { activity.findViewById<CompoundButton>(R.id.switch_view)?.isChecked == true }
        val switch = activity.findViewById<CompoundButton>(R.id.switch_view)
        assertTrue(switch.isChecked)

        switch.performClick()
        // The tap updates the store at once and records a stop of the gateway, with no settling
        // needed.
        assertFalse(CompanionStore(app).agentEnabled)
        assertEquals(CompanionGatewayService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        switch.performClick()
        assertTrue(CompanionStore(app).agentEnabled)
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == CompanionGatewayService::class.java.name }
        gateway = Robolectric.buildService(CompanionGatewayService::class.java, started).create().get()

        // The pairing code row now shows the running gateway's code.
        val rows = ArrayList<View>()
        // Finds the pairing-code title text. Its grandparent is taken as the clickable row.
        activity.window.decorView.findViewsWithText(rows, app.getString(R.string.companion_show_pin_title), View.FIND_VIEWS_WITH_TEXT)
        (rows.single().parent.parent as View).performClick()
        settle { ShadowDialog.getLatestDialog() != null }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        // The dialog must show the token of the restarted gateway's current payload.
        assertTrue(message.toString(), message.contains(CompanionGatewayService.payload(app)!!.token))
    }
}
