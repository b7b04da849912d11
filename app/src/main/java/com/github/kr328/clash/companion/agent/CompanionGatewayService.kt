/*
 * The companion agent's gateway: a foreground service running the HTTPS server (GatewayServer on
 * the app's TLS identity) that paired controllers call. While it runs it publishes its state
 * (running, the port it listens on, its certificate fingerprint) for the dashboard and the
 * companion screens, feeds the server's event hub from ChangeBus and mirrors the app's own
 * broadcasts onto ChangeBus through CompanionChangeBridge. payload() is what the QR code shows.
 */
package com.github.kr328.clash.companion.agent

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.protocol.PairingPayload
import com.github.kr328.clash.util.ChangeBus
import com.nemu.clashfest.clash.alpha.R
import java.net.Inet4Address
import java.net.NetworkInterface

class CompanionGatewayService : Service() {
    private var server: GatewayServer? = null
    private var bridge: CompanionChangeBridge? = null

    override fun onCreate() {
        super.onCreate()
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.companion_gateway_channel))
                .build(),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_service)
            .setContentTitle(getString(R.string.companion_gateway_running))
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, notification,
            if (Build.VERSION.SDK_INT >= 29) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0,
        )

        try {
            val store = CompanionStore(this)
            val identity = CompanionTlsIdentity.load(this)
            val control = CompanionRemoteControl(this, CompanionAppHooks(this))
            val server = start(store) { port ->
                GatewayServer(control, PairingStore(this), store, getString(R.string.app_name), control::summary, identity, port)
            }
            store.agentPort = server.listeningPort
            ChangeBus.addListener(server.events)
            bridge = CompanionChangeBridge(this).also { it.register() }
            this.server = server
            port = server.listeningPort
            fingerprint = identity.fingerprint
            running = true
        } catch (e: Exception) {
            Log.w("Companion gateway failed to start: ${e.message}")
            stopSelf()
        }
    }

    /** Starts a server on the port used last, else on any free port. */
    private fun start(store: CompanionStore, create: (Int) -> GatewayServer): GatewayServer {
        if (store.agentPort > 0) {
            try {
                return create(store.agentPort).also { it.start(NanoTimeout, false) }
            } catch (e: Exception) {
                Log.i("Companion gateway: port ${store.agentPort} is taken (${e.message})")
            }
        }
        return create(0).also { it.start(NanoTimeout, false) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        running = false
        port = 0
        fingerprint = null
        bridge?.unregister()
        server?.let {
            ChangeBus.removeListener(it.events)
            it.stop()
        }
        server = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "companion_gateway"
        private const val NOTIFICATION_ID = 2
        /** Socket read timeout; event streams stay open far longer, kept alive by heartbeats. */
        private const val NanoTimeout = 0

        /** Whether the gateway runs. */
        @Volatile
        var running: Boolean = false

        /** The port the gateway listens on; 0 while it doesn't. */
        @Volatile
        var port: Int = 0

        /** The SHA-256 fingerprint of the gateway's certificate (Base64Url), once it serves. */
        @Volatile
        var fingerprint: String? = null

        /**
         * What the pairing QR code carries while the gateway runs: this device's address and
         * port, its id and name, the fingerprint, and the token offered to the next controller.
         */
        fun payload(context: Context): PairingPayload? {
            val fp = fingerprint ?: return null
            if (!running || port <= 0) return null
            val store = CompanionStore(context)
            return PairingPayload(
                port, host(), store.deviceId, fp, PairingStore(context).offer(),
                store.displayName, context.getString(R.string.app_name),
            )
        }

        /** This device's LAN address, Wi-Fi and Ethernet first; the loopback when it has none. */
        private fun host(): String = runCatching {
            NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback }
                .sortedWith(GatewayServerSortedComparator(1))
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
                ?.hostAddress
        }.getOrNull() ?: "127.0.0.1"
    }
}
