/*
 * TunnelModeApplier against the engine reached through withClash (RemoteService's binder, the
 * engine running the active profile): switching to global gives GLOBAL a selection and the engine
 * reports global; switching back to rule reads back rule.
 */
package com.github.kr328.clash.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.RemoteService
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TunnelModeApplierTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dir: File = Files.createTempDirectory("profile").toFile()

    @After
    fun tearDown() {
        // Clears the Session override and the loaded profile, so a later test starts from a
        // profile's own mode.
        Clash.clearOverride(Clash.OverrideSlot.Session)
        Clash.reset()
        dir.deleteRecursively()
    }

    private val component = ComponentName(context, RemoteService::class.java)

    /**
     * Runs [block] off the main thread while the main looper answers the service binding; a
     * binding made before the service was set (MainApplication's start) gets it here.
     */
    private fun <T> onIo(binder: IBinder, block: suspend () -> T): T = runBlocking {
        // The call runs on an IO thread because this thread must keep pumping the main looper to
        // deliver the binding.
        val call = async(Dispatchers.IO) { block() }
        // The loop stops polling after ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (!call.isCompleted && System.currentTimeMillis() < deadline) {
            // The connection is handed to every bound connection on each pass, including one bound
            // before setComponentNameAndServiceForBindService ran.
            shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections
                .forEach { it.onServiceConnected(component, binder) }
            // Runs the tasks posted to the main looper, such as the delivery of the binding.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        call.await()
    }

    @Test
    fun switchesEngineModeToGlobalThenRule() {
        // The profile starts in rule mode with one selector group over two nodes, so a switch to
        // global has something to select.
        File(dir, "config.yaml").writeText(
            """
            mode: rule
            proxies:
              - { name: a, type: ss, server: 127.0.0.1, port: 1 }
              - { name: b, type: ss, server: 127.0.0.1, port: 2 }
            proxy-groups:
              - { name: Proxy, type: select, proxies: [a, b] }
            rules:
              - MATCH,Proxy
            """.trimIndent(),
        )
        // load completes asynchronously; awaiting it makes sure the engine has the profile before
        // the service is bound.
        runBlocking { Clash.load(dir).await() }
        // The real RemoteService binder is used, so apply goes through the service to the loaded
        // engine.
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        // Any bindService for RemoteService in this process now gets this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, binder)

        assertTrue(onIo(binder) { TunnelModeApplier.apply(context, TunnelState.Mode.Global, "test", false) })
        assertEquals(TunnelState.Mode.Global, Clash.queryTunnelState().mode)
        // After the switch, GLOBAL must name a current member, not just report global mode.
        assertTrue(Clash.queryGroup("GLOBAL", ProxySort.Default).now.isNotBlank())

        assertTrue(onIo(binder) { TunnelModeApplier.apply(context, TunnelState.Mode.Rule, "test", false) })
        // The mode is read back through TunnelModeApplier as well as set with it, again over the
        // binder.
        assertEquals(TunnelState.Mode.Rule, onIo(binder) { TunnelModeApplier.current(context, true) })
    }
}
