/*
 * The subscription identity screen: opened from the main screen's Settings page, it shows the
 * hardware id the subscription fetches send and copies it.
 */
package com.github.kr328.clash

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.github.kr328.clash.common.util.SubscriptionRequestHeaders
import com.github.kr328.clash.service.RemoteService
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionIdentityActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun identityLineOpensTheScreenWhichCopiesTheHardwareId() {
        // Builds a real RemoteService in this process and takes its binder; the `!!` fails the
        // test if onBind returns null.
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        // After this, any bindService to RemoteService, such as MainActivity's, connects to that
        // in-process binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), binder)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Robolectric only records the started activity; it does not launch it.
        main.design!!.binding.mainSettingsIdentitySummary.performClick()
        // Pops the recorded intent, so later reads would not see it again.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SubscriptionIdentityActivity::class.java.name, started.component!!.className)

        // Builds the screen from the exact intent MainActivity sent, so any extras it carries
        // reach the activity.
        val activity = Robolectric.buildActivity(SubscriptionIdentityActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The expected value is read from the same header map that subscription fetches send.
        val hwid = SubscriptionRequestHeaders.headerMap(app)["x-hwid"]
        assertEquals(hwid, activity.design!!.binding.textHwid.text.toString())
        activity.findViewById<android.view.View>(R.id.copy_hwid).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The `!!` fails the test if the copy button put nothing on the clipboard.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(hwid, clip.getItemAt(0).text.toString())
    }
}
