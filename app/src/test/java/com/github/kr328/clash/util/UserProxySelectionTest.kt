/*
 * A node picked by the user against a RemoteService bound in this process: the choice is kept and
 * the open connections are closed, unless the engine refused it (nothing kept) or the user keeps
 * connections on the old proxy (nothing closed).
 */
package com.github.kr328.clash.util

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.store.ServiceStore
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserProxySelectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Calls to both fake managers go into one list, so the assertions see their order across the
     * two.
     */
    private val calls = mutableListOf<String>()
    private val toasts = mutableListOf<String>()
    /**
     * The answer patchSelector gives, so a test can make the engine refuse the choice.
     */
    private var accept = true

    /**
     * Binds fake managers as RemoteService, runs applyUserProxySelection on IO while pumping the
     * main looper, and returns its result.
     */
    private fun select(uuid: UUID): Boolean {
        // Every IClashManager call returns 3 except patchSelector, so closeAllConnections reports
        // three closed and the toast reads "Closed 3 connections".
        val clash = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IClashManager::class.java)) { _, m, _ ->
            calls += m.name
            if (m.name == "patchSelector") accept else 3
        } as IClashManager
        // Records the method with its first three arguments, so the test can check what
        // rememberProxySelection was given.
        val profile = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IProfileManager::class.java)) { _, m, a ->
            calls += "${m.name} ${a.take(3)}"
            Unit
        } as IProfileManager
        // Being a Binder as well as IRemoteService, this object is handed over in-process without
        // a real IPC.
        val service = object : Binder(), IRemoteService {
            override fun clash() = clash
            override fun profile() = profile
        }
        val component = ComponentName(app, RemoteService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service)
        return runBlocking {
            val call = async(Dispatchers.IO) {
                // The selection is group "Proxy", node "node-b"; the toast lambda collects each
                // text in place of showing it.
                applyUserProxySelection(app, uuid, "Proxy", "node-b", false) { text, _ -> toasts += text }
            }
            while (!call.isCompleted) {
                shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, service) }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            call.await()
        }
    }

    @Test
    fun keptAndConnectionsClosed() {
        val uuid = UUID.randomUUID()
        assertTrue(select(uuid))
        // The engine must accept the choice before it is remembered, and connections are closed
        // only after that.
        assertEquals(listOf("patchSelector", "rememberProxySelection [$uuid, Proxy, node-b]", "closeAllConnections"), calls)
        // The group of the choice is also kept in UiStore as the last group.
        assertEquals("Proxy", UiStore(app).proxyLastGroup)
        assertEquals(listOf("Closed 3 connections"), toasts)
    }

    @Test
    fun refusedKeepsNothingAndKeptConnectionsStayOpen() {
        accept = false
        assertFalse(select(UUID.randomUUID()))
        // A refused choice stops after patchSelector: nothing is remembered and nothing is closed.
        assertEquals(listOf("patchSelector"), calls)

        accept = true
        calls.clear()
        // With this setting on, the accepted choice must leave connections open.
        ServiceStore(app).keepConnectionsOnOldProxy = true
        assertTrue(select(UUID.randomUUID()))
        assertFalse("closeAllConnections" in calls)
        // toasts was never cleared, so this covers both calls: the refused one and the one that
        // kept its connections.
        assertTrue(toasts.isEmpty())
    }
}
