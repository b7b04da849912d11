/*
 * The companion screens: the TV screen's enable row starts the gateway and shows its pairing QR
 * code, a pairing revoked there stops authorizing. (Scanning a pairing code is tested with the
 * remote-control screen, CompanionRemoteActivityTest.)
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.agent.PairingStore
import com.github.kr328.clash.qr.ScanQrCode
import org.junit.After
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
    private var gateway: CompanionGatewayService? = null

    @After
    fun tearDown() {
        gateway?.onDestroy()
    }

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
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == CompanionGatewayService::class.java.name }
        gateway = Robolectric.buildService(CompanionGatewayService::class.java, started).create().get()

        settle { design.qr.visibility == View.VISIBLE && design.qr.drawable != null }
        val bitmap: Bitmap = (design.qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val text = ScanQrCode.decode(bitmap.width, bitmap.height, pixels)!!
        assertTrue(text, text.contains(":${CompanionGatewayService.port}?"))
        assertTrue(text, text.contains("fp=${CompanionGatewayService.fingerprint}"))

        val token = text.substringAfter("token=").substringBefore('&')
        val store = PairingStore(app)
        assertNotNull(store.authorize(token, "phone"))
        settle { design.pairings.childCount == 1 }
        design.pairings.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { true }
        assertNull(store.authorize(token, "phone"))
    }
}
