/*
 * The effective rules screen hands a profile over to the rules hub (providers folded); with no
 * profile it shows an empty list, and its button opens the logcat.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.service.RemoteService
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * One test forwards a profile and expects the screen to finish. The other opens with no profile
 * and binds RemoteService to fill the list.
 */
@RunWith(RobolectricTestRunner::class)
class EffectiveRulesActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs 10 ms of main-looper time, enough for posted work to run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    @Test
    fun handsProfileToRulesHub() {
        // No profile with this uuid is stored; the hand-off is expected without reading one.
        val uuid = UUID.randomUUID()
        val intent = EffectiveRulesActivity::class.intent.apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(EffectiveRulesActivity::class.java, intent).setup().get()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RulesHubActivity::class.java.name, started.component?.className)
        assertEquals(uuid, started.uuid)
        // The default is true, so the check passes only if the extra is present and false.
        assertFalse(started.getBooleanExtra("expand_providers", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutProfileOpensLogcat() {
        val component = ComponentName(app, RemoteService::class.java)
        val binder: IBinder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        val activity = Robolectric.buildActivity(EffectiveRulesActivity::class.java).setup().get()
        // Polls up to 500 rounds. Once the adapter is set, `return@repeat` only skips the rest of
        // each round, so the remaining rounds do nothing.
        repeat(500) {
            if (activity.design?.binding?.ruleList?.adapter != null) return@repeat
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            idle()
            Thread.sleep(10)
        }
        val design = activity.design!!
        // With no profile, the list is attached but holds zero rows.
        assertEquals(0, design.binding.ruleList.adapter!!.itemCount)
        design.binding.btnOpenLogcat.performClick()
        var started: Intent? = null
        // Idles up to 200 times, and stops taking intents once one has started.
        repeat(200) { if (started == null) { idle(); started = shadowOf(activity).nextStartedActivity } }
        assertEquals(LogcatActivity::class.java.name, started?.component?.className)
    }
}
