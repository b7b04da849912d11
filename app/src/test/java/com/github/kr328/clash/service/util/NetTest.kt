package com.github.kr328.clash.service.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.service.store.ServiceStore
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun profileChangedReachesOwnReceiverWithPackageAndUuid() {
        val received = mutableListOf<Intent>()
        context.registerReceiverCompat(object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // The app's receivers drop broadcasts without the app's package.
                if (intent?.`package` == ctx?.packageName) received += intent!!
            }
        }, IntentFilter(Intents.ACTION_PROFILE_CHANGED), Permissions.RECEIVE_SELF_BROADCASTS)
        val uuid = UUID.randomUUID()
        context.sendProfileChanged(uuid)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(uuid.toString()), received.map { it.getStringExtra("uuid") })
    }

    @Test
    fun lastModifiedIsNullForMissingDirAndNewestInside() {
        val dir = context.pendingDir.resolve(UUID.randomUUID().toString())
        assertNull(getDirectoryLastModified(dir))
        dir.mkdirs()
        dir.resolve("config.yaml").apply { writeText("a") }.setLastModified(5_000_000L)
        dir.setLastModified(1_000_000L)
        assertEquals(5_000_000L, getDirectoryLastModified(dir))
    }

    @Test
    fun managedFlagWrittenThroughRawPrefsIsRead() {
        val store = ServiceStore(context)
        val uuid = UUID.randomUUID()
        store.rawPrefs.edit().putBoolean("dns_hosts_managed_$uuid", true).apply()
        assertTrue(ServiceStore(context).isDnsHostsManaged(uuid))
    }
}
