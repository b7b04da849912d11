/*
 * A URL profile imported through the IProfileManager binder from a subscription served on this
 * machine takes its usage (upload, download, total, expiry) and, for an opaque name, its title
 * from the subscription's headers, and its Profiles row shows the usage; a plain name and the
 * row's desync settings stay.
 */
package com.github.kr328.clash.service

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManagerDelegate
import com.github.kr328.clash.service.remote.IProfileManagerProxy
import com.github.kr328.clash.service.util.FetchHeadersFile
import com.github.kr328.clash.service.util.importedDir
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SubscriptionHeaderSyncTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/k3J9xQ2pL8vR4tZ7") { exchange ->
            val body = "proxies:\n  - {name: A, type: socks5, server: 127.0.0.1, port: 1}\nrules:\n  - MATCH,A\n"
                .toByteArray()
            // The usage values are plain byte counts, and expire is in seconds. Each of them is
            // checked after import.
            exchange.responseHeaders.add(
                "Subscription-Userinfo",
                "upload=1048576; download=2097152; total=10737418240; expire=4102444800",
            )
            exchange.responseHeaders.add("Profile-Update-Interval", "12")
            exchange.responseHeaders.add("Profile-Title", "base64:TXkgVlBO") // "My VPN"
            // sendResponseHeaders sends the headers added above and fixes the body length, so the
            // write below must be exactly body.size bytes.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun importedSubscriptionTakesUsageAndTitleFromHeadersAndShowsThem() = runBlocking {
        // get() without create() provides the service only as a Context for the database and
        // ProfileManager. Database.init has to run before either of them touches a DAO.
        val service = Robolectric.buildService(RemoteService::class.java).get()
        Database.init(service)
        // Calls go through the binder proxy and delegate in-process, so the manager is driven the
        // way a client drives it.
        val manager = IProfileManagerProxy(IProfileManagerDelegate(ProfileManager(service)))

        // The name is the same opaque path segment as the URL, which is the case where the
        // Profile-Title header replaces the name.
        val uuid = manager.create(Profile.Type.Url, "k3J9xQ2pL8vR4tZ7", "http://127.0.0.1:${server.address.port}/k3J9xQ2pL8vR4tZ7")
        // The values read next come from the committed row, so commit is the step that fetches the
        // URL and applies its headers.
        manager.commit(uuid)

        val profile = manager.queryByUUID(uuid)!!
        assertEquals("My VPN", profile.name)
        assertEquals(1048576L, profile.upload)
        assertEquals(2097152L, profile.download)
        assertEquals(10737418240L, profile.total)
        // expire=4102444800 arrives in seconds and is stored in milliseconds, multiplied by 1000.
        assertEquals(4102444800_000L, profile.expire)

        val context = ContextThemeWrapper(service, R.style.Theme_ClashFest)
        val adapter = ProfileAdapter(context) {}.apply { profiles = listOf(profile) }
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        // The usage line is upload plus download over total, in decimal units. 1048576 + 2097152 =
        // 3145728 bytes shows as 3.15 MB, and 10737418240 bytes shows as 10.74 GB.
        assertEquals("3.15 MB / 10.74 GB", holder.binding.usageSummary.text.toString())
    }

    @Test
    fun plainNameAndDesyncSettingsSurviveTheSync() = runBlocking {
        val service = Robolectric.buildService(RemoteService::class.java).get()
        Database.init(service)
        val row = Imported(
            UUID.randomUUID(), "My list", Profile.Type.Url, "http://127.0.0.1/", 0, 0, 0, 0, 0, 1, 0, null, "desync: {}",
        )
        // The Imported constructor sets upload, download, total and expire to 0, so any nonzero
        // value after the sync must come from the headers.
        ImportedDao().insert(row)
        val dir = service.importedDir.resolve(row.uuid.toString()).apply { mkdirs() }
        // The headers go into the row's own directory under importedDir, where updateFlow reads
        // them with no fetch. This userinfo carries no download and no expire.
        FetchHeadersFile(mapOf("Subscription-Userinfo" to "upload=5; total=9", "Profile-Title" to "Other")).writeTo(dir)

        SubscriptionHeaderSync.updateFlow(service, row)

        // Comparing whole rows shows that only upload and total change. The missing download and
        // expire stay 0, the plain name ignores the title header, and the last column's text
        // survives.
        assertEquals(row.copy(upload = 5, total = 9), ImportedDao().queryByUUID(row.uuid))
    }
}
