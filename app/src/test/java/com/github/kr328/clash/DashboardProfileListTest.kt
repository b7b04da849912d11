/*
 * The dashboard's profile list actions: a tap activates an imported profile, while one that is
 * not saved yet is not activated and its editor opens instead; "Duplicate" in a profile's menu
 * opens the properties of a copy, never of the original.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DashboardProfileListTest {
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
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** Runs [block] on the profile manager from IO while the main thread idles. */
    private fun <T> profiles(block: suspend com.github.kr328.clash.service.remote.IProfileManager.() -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { withProfile(block = block) }
        await("profile manager") { job.isCompleted }
        return job.getCompleted()
    }

    /** A profile committed from a YAML served on 127.0.0.1 (imported, not active). */
    private fun importProfile(): Profile {
        val yaml = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
            "proxy-groups:\n  - {name: G, type: select, proxies: [a]}\nrules:\n  - MATCH,G\n"
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub.yaml") { ex ->
                val body = yaml.toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            return profiles {
                val uuid = create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/sub.yaml")
                commit(uuid, null)
                queryByUUID(uuid)!!
            }
        } finally {
            server.stop(0)
        }
    }

    /** Waits until [activity] starts an activity of class [cls] and returns its intent. */
    private fun awaitStarted(activity: MainActivity, cls: Class<*>): Intent {
        var opened: Intent? = null
        await("${cls.simpleName} opened") {
            opened = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            opened != null
        }
        return opened!!
    }

    @Test
    fun tapActivatesAnImportedProfileAndOpensTheEditorOfAnUnsavedOne() {
        // The first profile imported becomes the active one; the second is the one tapped.
        val first = importProfile()
        val imported = importProfile()
        val unsaved = profiles { queryByUUID(create(Profile.Type.Url, "Draft", "http://127.0.0.1:1/x"))!! }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val design = activity.design!!

        design.profileActivateRequests.trySend(unsaved)
        assertEquals(unsaved.uuid, awaitStarted(activity, PropertiesActivity::class.java).uuid)
        assertEquals(first.uuid, profiles { queryActive() }?.uuid)

        design.profileActivateRequests.trySend(imported)
        await("imported active") { profiles { queryActive() }?.uuid == imported.uuid }
    }

    @Test
    fun duplicateOpensThePropertiesOfACopy() {
        val profile = importProfile()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = PopupMenu(activity, View(activity)).apply { inflate(R.menu.menu_profile_home) }.menu

        activity.profileActions.handlePopupItem(activity.design!!, profile, menu.findItem(R.id.profile_menu_duplicate))
        val opened = awaitStarted(activity, PropertiesActivity::class.java).uuid!!
        assertNotEquals(profile.uuid, opened)
        assertEquals(profile.source, profiles { queryByUUID(opened) }?.source)
    }
}
