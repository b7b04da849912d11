/*
 * withClash against a RemoteService bound in this process: the service's binder is used as is,
 * and a service found dead is dropped, bound anew and asked again.
 */
package com.github.kr328.clash.util

import android.content.ComponentName
import android.os.Binder
import android.os.DeadObjectException
import android.os.Looper
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WithClashTest {
    @Test
    fun deadServiceIsDroppedAndAskedAgain() {
        val app = RuntimeEnvironment.getApplication()
        val asked = AtomicInteger()
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IClashManager::class.java)) { _, method, _ ->
            if (method.name == "queryTrafficNow") 42L else throw UnsupportedOperationException(method.name)
        } as IClashManager
        val service = object : Binder(), IRemoteService {
            override fun clash(): IClashManager {
                if (asked.incrementAndGet() == 1) throw DeadObjectException()
                return manager
            }

            override fun profile(): IProfileManager = throw UnsupportedOperationException()
        }
        val component = ComponentName(app, RemoteService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service)

        val traffic = runBlocking {
            val call = async(Dispatchers.IO) { withClash { queryTrafficNow() } }
            // The host answers bindings on the main looper, which is this thread; a binding made
            // before the service was set (MainApplication's start) gets it now.
            val deadline = System.currentTimeMillis() + 10_000
            while (!call.isCompleted && System.currentTimeMillis() < deadline) {
                shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, service) }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            call.await()
        }

        assertEquals(42L, traffic)
        assertEquals(2, asked.get())
        assertSame(service, Remote.service!!.remote.cacheResponse)
    }
}
