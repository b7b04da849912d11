/*
 * The app process's link to the service process: binds RemoteService once, hands out its
 * IRemoteService (the binder itself when the service runs in this process, a proxy when it runs
 * in another) and keeps whether the engine runs, as the service's self-broadcasts tell it.
 */
package com.github.kr328.clash.remote

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.remote.IRemoteServiceProxy
import com.github.kr328.clash.service.store.ServiceStore
import kotlinx.coroutines.CompletableDeferred

object Remote {
    /** The link to the service; null until [launch] has run. */
    @Volatile
    var service: Service? = null
        private set

    /** What the service's broadcasts told about the engine. */
    val broadcasts = Broadcasts()

    /**
     * Starts listening to the service's broadcasts and binds the service, then waits until it is
     * connected. Only the first call sets things up; later calls just wait for the connection.
     */
    suspend fun launch() {
        val service = synchronized(this) {
            // One link per Application: a new Application (a new start of the process) links anew.
            service?.takeIf { it.context === Global.application } ?: Service(Global.application).also {
                broadcasts.register(Global.application)
                service = it
            }
        }
        service.remote.get()
    }

    /** The service and what the app asks of it outside the binder calls. */
    class Service(internal val context: Context) {
        /** The bound IRemoteService. */
        val remote = Resource(context)

        /**
         * The engine features subscription requests announce ("tun" and the TUN stack in use), or
         * null while the service is not connected.
         */
        fun subscriptionCoreFingerprint(): List<String>? {
            if (remote.cacheResponse == null) return null
            val store = ServiceStore(context)
            return listOf("tun", store.appliedTunStack.ifBlank { store.tunStackMode })
        }
    }

    /**
     * Holds the bound service: [get] binds RemoteService when there is no live binding and waits
     * for it. Callers that find the cached service dead clear [cacheResponse] (under this
     * object's lock), and the next [get] binds anew.
     */
    class Resource(private val context: Context) {
        /** The service of the current binding; null while none is connected or after it died. */
        @Volatile
        var cacheResponse: IRemoteService? = null

        private var connected = CompletableDeferred<IRemoteService>()
        private var bound = false

        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                binder ?: return
                val service = binder as? IRemoteService ?: IRemoteServiceProxy(binder)
                synchronized(this@Resource) {
                    if (!connected.complete(service)) connected = CompletableDeferred(service)
                    cacheResponse = service
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                synchronized(this@Resource) {
                    cacheResponse = null
                    if (connected.isCompleted) connected = CompletableDeferred()
                }
                Log.w("Remote service disconnected")
            }
        }

        /** The connected service, binding it first when needed. */
        suspend fun get(): IRemoteService {
            cacheResponse?.let { return it }
            val waiting = synchronized(this) {
                cacheResponse?.let { return it }
                // A completed connection with no cached service was found dead: bind anew.
                if (connected.isCompleted && bound) {
                    context.unbindService(connection)
                    bound = false
                    connected = CompletableDeferred()
                }
                if (!bound) {
                    bound = context.bindService(
                        Intent(context, RemoteService::class.java),
                        connection,
                        Context.BIND_AUTO_CREATE,
                    )
                }
                connected
            }
            val service = waiting.await()
            synchronized(this) {
                if (connected === waiting) cacheResponse = service
            }
            return service
        }
    }

    /** Whether the engine runs, as the service last announced it. */
    class Broadcasts {
        /** True after a "started" broadcast, false after "stopped"; callers also set it. */
        @Volatile
        var clashRunning: Boolean = false

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intents.ACTION_CLASH_STARTED -> clashRunning = true
                    Intents.ACTION_CLASH_STOPPED, Intents.ACTION_SERVICE_RECREATED -> clashRunning = false
                }
            }
        }

        /** Listens to the service's broadcasts, starting from what the system reports now. */
        internal fun register(context: Context) {
            clashRunning = StatusClient(context, false).statusSnapshot().clashEngineActive ?: false
            context.registerReceiverCompat(
                receiver,
                IntentFilter().apply {
                    addAction(Intents.ACTION_CLASH_STARTED)
                    addAction(Intents.ACTION_CLASH_STOPPED)
                    addAction(Intents.ACTION_SERVICE_RECREATED)
                },
                Permissions.RECEIVE_SELF_BROADCASTS,
            )
        }
    }
}
