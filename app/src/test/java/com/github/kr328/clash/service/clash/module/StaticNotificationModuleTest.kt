/*
 * The status notification while the engine runs: it names the active profile, its node and the
 * days left once the profile is loaded, is reposted when the selection changes, and is gone after
 * stop.
 */
package com.github.kr328.clash.service.clash.module

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IRemoteServiceProxy
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StaticNotificationModuleTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)

    @After
    fun tearDown() {
        // Runs after each test, so engine state set up by the started service does not carry into
        // the next test.
        Clash.reset()
    }

    /**
     * Reads the status notification by its id from Robolectric's shadow manager. Null means no
     * such notification is posted.
     */
    private fun status(): Notification? = shadowOf(manager).getNotification(R.id.nf_clash_status)

    /**
     * Idles the main looper and checks the condition, up to 1500 times with 10 ms sleeps, about 15
     * seconds in all. It returns quietly on timeout, so the assertions that follow report the
     * failure.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun namesProfileWhileRunningAndIsGoneAfterStop() {
        val uuid = UUID.randomUUID()
        runBlocking {
            Database.init(context)
            // Two proxies share one select group. With no selection stored yet, the node shown is
            // a, the group's first member.
            context.importedDir.resolve("$uuid").apply { mkdirs() }.resolve("config.yaml").writeText(
                "proxies:\n  - { name: a, type: ss, server: 127.0.0.1, port: 1 }\n" +
                    "  - { name: b, type: ss, server: 127.0.0.1, port: 2 }\n" +
                    "proxy-groups:\n  - { name: Proxy, type: select, proxies: [a, b] }\n",
            )
            // Expires in a little over ten days (epoch milliseconds, as SubscriptionHeaderSync stores it).
            val expire = System.currentTimeMillis() + 10 * 86_400_000L + 3_600_000L
            // With ten days plus one hour left, the subtitle reads 10 days left. The spare hour
            // covers the time until the notification is built.
            ImportedDao().insert(Imported(uuid, "Home", Profile.Type.File, "", 0, 0, 0, 0, expire, 0, 0, null, null))
        }
        // The active profile is set after its row exists and before the service starts, so the
        // service finds it when loading.
        ServiceStore(context).activeProfile = uuid

        // create() followed by startCommand(0, 1) delivers a start with flags 0 and start id 1.
        // The title appears only once the profile has loaded, hence the wait.
        val controller = Robolectric.buildService(ClashService::class.java).create().startCommand(0, 1)
        await { status()?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Home" }
        val shown = status()!!
        assertEquals("Home", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("a", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("10 days left", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString())

        // The selector is changed through RemoteService's bound interface, the same path a client
        // takes.
        val clash = IRemoteServiceProxy(
            Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent()),
        ).clash()
        // Binder calls arrive off the main thread, where the selections table may be written.
        runBlocking(Dispatchers.IO) { clash.patchSelector("Proxy", "b") }
        // The text changes from a to b only when the notification is reposted after the selection.
        await { status()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "b" }
        assertEquals("b", status()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // destroy() stops the service, after which no status notification is left.
        controller.destroy()
        assertNull(status())
    }
}
