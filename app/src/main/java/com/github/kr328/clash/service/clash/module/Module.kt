/*
 * A piece of work that runs beside the engine while ClashService runs (the status notification,
 * the speed widget). It waits on broadcasts and tickers; each receiver it registers is
 * unregistered, and each ticker stopped, when the coroutine that asked for it ends.
 */
package com.github.kr328.clash.service.clash.module

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Permissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay

abstract class Module<T>(
    /** The service the module runs in. */
    val service: Service,
) {
    /** The module's work; it runs until cancelled or done. */
    abstract suspend fun run(): T

    /**
     * The broadcasts matching the filter [configure] builds, until the calling coroutine ends.
     * With [requireSelf] only this app's own broadcasts are received; [capacity] sizes the buffer.
     */
    suspend fun receiveBroadcast(
        requireSelf: Boolean = true,
        capacity: Int = Channel.UNLIMITED,
        configure: IntentFilter.() -> Unit,
    ): ReceiveChannel<Intent> {
        val channel = Channel<Intent>(capacity)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                channel.trySend(intent)
            }
        }
        service.registerReceiverCompat(
            receiver,
            IntentFilter().apply(configure),
            if (requireSelf) Permissions.RECEIVE_SELF_BROADCASTS else null,
        )
        currentCoroutineContext()[Job]?.invokeOnCompletion {
            // The system may already have dropped it with the destroyed service.
            runCatching { service.unregisterReceiver(receiver) }
            channel.close()
        }
        return channel
    }

    /** A tick every [interval] ms, until the calling coroutine ends. */
    suspend fun ticker(interval: Long): ReceiveChannel<Unit> =
        CoroutineScope(currentCoroutineContext()).produce(capacity = Channel.CONFLATED) {
            while (true) {
                delay(interval)
                send(Unit)
            }
        }
}

/**
 * Makes the service a foreground one that shows [notification] under [id] (the types the manifest
 * declares for it); posting again under the same id replaces the notification.
 */
fun Service.startForegroundCompat(id: Int, notification: Notification) {
    startForeground(id, notification)
}
