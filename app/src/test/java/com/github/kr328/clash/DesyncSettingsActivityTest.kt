/*
 * The desync settings screen opened by the home screen's action: a desync-only profile made from
 * the default services and a strategy preset lands in the profile list (the native engine's desync
 * calls answered by a test shadow); settings the engine refuses show its failure and make no
 * profile.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.design.DesyncSettingsDesign
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.util.withProfile
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DesyncSettingsActivityTest {
    /** The native engine's desync catalog: one service, one TCP preset. */
    @Implements(Bridge::class)
    open class DesyncCatalog {
        @Implementation
        fun nativeDesyncServices(): String? = """[{"id":"youtube","name":"YouTube","domains":["youtube.com"]}]"""

        @Implementation
        fun nativeDesyncPresets(): String? = """{"catalogVersion":"1","defaultTcp":"split-1","udp":[],
            "tcp":[{"id":"split-1","name":"Split","description":"at SNI","rank":1,"options":{"split":true}}]}"""
    }

    /** The catalog and the engine's generated config. */
    @Implements(Bridge::class)
    class DesyncEngine : DesyncCatalog() {
        @Implementation
        fun nativeComposeDesyncOverlay(yaml: String, requestJson: String): String =
            """{"yaml":"proxies: []\nrules:\n  - DOMAIN-SUFFIX,youtube.com,DIRECT\n  - MATCH,DIRECT\n"}"""
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)
    private lateinit var binder: IBinder

    @Before
    fun bindService() {
        binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    @After
    fun tearDown() {
        Clash.reset()
    }

    private fun await(what: String, condition: () -> Boolean) {
        repeat(2000) {
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    private fun <T> profiles(block: suspend com.github.kr328.clash.service.remote.IProfileManager.() -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { withProfile(block = block) }
        await("profile manager") { job.isCompleted }
        return job.getCompleted()
    }

    /** Opens the screen as the home screen does and submits its form. */
    private fun submit(): DesyncSettingsActivity {
        val intent = Intent("com.github.kr328.clash.design.ACCESS_DESYNC_SETTINGS").setPackage(app.packageName)
        val resolved = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(DesyncSettingsActivity::class.java.name, resolved)
        val activity = Robolectric.buildActivity(DesyncSettingsActivity::class.java, intent).setup().get()
        await("form") { activity.design?.form != null }
        activity.design!!.requests.trySend(DesyncSettingsDesign.Request.Submit)
        return activity
    }

    @Test
    @Config(shadows = [DesyncEngine::class], instrumentedPackages = ["com.github.kr328.clash.core.bridge"])
    fun desyncOnlyProfileFromThePresetAppearsInTheProfileList() {
        val before = profiles { queryAll() }.map { it.uuid }
        val activity = submit()
        await("created") { activity.isFinishing }
        val profile = profiles { queryAll() }.single { it.uuid !in before }
        assertTrue(profile.imported && profile.isDesyncOnly())
        assertEquals(listOf("youtube"), DesyncProfileSettings.decode(profile.desyncSettings)!!.services)
        assertEquals(profile.uuid, profiles { queryActive() }?.uuid)
        assertTrue(profiles { readConfigYaml(profile.uuid) }!!.contains("DOMAIN-SUFFIX,youtube.com"))
    }

    @Test
    @Config(shadows = [DesyncCatalog::class], instrumentedPackages = ["com.github.kr328.clash.core.bridge"])
    fun settingsTheEngineRefusesMakeNoProfile() {
        val before = profiles { queryAll() }.map { it.uuid }
        val activity = submit()
        var dialog: AlertDialog? = null
        await("failure shown") { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("desync needs the native engine", message)
        assertTrue(!activity.isFinishing)
        assertEquals(before, profiles { queryAll() }.map { it.uuid })
    }
}
