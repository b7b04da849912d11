/*
 * Runs the engine while the proxy is on. On start it loads the active profile (its files in
 * importedDir/<uuid>) into the engine, restores the proxy selections saved for it and announces
 * ACTION_PROFILE_LOADED and ACTION_CLASH_STARTED; with no active profile, or one the engine
 * refuses, it announces ACTION_CLASH_STOPPED with the reason (extra "reason") and stops itself.
 * When the active profile changes it is loaded again. On destroy the engine is reset and, unless
 * it stopped itself, ACTION_CLASH_STOPPED is sent. While it runs it is a foreground service whose
 * status notification (StaticNotificationModule) names the profile; it is removed on destroy. The
 * home-screen speed widgets (SpeedWidgetModule) show the rates while it runs and zeros after.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.core.app.ServiceCompat
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.clash.module.SpeedWidgetModule
import com.github.kr328.clash.service.clash.module.StaticNotificationModule
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendBroadcastSelf
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class ClashService : Service(), CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    private val store by lazy { ServiceStore(this) }

    /** Wakes the engine loop to load the active profile again. */
    private val reloads = Channel<Unit>(Channel.CONFLATED)

    /** Set when the service stopped itself and already announced it. */
    @Volatile
    private var stoppedItself = false

    private val profileChanged = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("uuid") == store.activeProfile?.toString()) {
                reloads.trySend(Unit)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        Database.init(this)

        StaticNotificationModule.createNotificationChannel(this)
        StaticNotificationModule.notifyLoadingNotification(this)
        // Started undispatched, so the modules' receivers are in place before the first load.
        launch(start = CoroutineStart.UNDISPATCHED) { StaticNotificationModule(this@ClashService).run() }
        launch(start = CoroutineStart.UNDISPATCHED) { SpeedWidgetModule(this@ClashService).run() }

        registerReceiverCompat(
            profileChanged,
            IntentFilter(Intents.ACTION_PROFILE_CHANGED),
            Permissions.RECEIVE_SELF_BROADCASTS,
        )

        launch { run() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        unregisterReceiver(profileChanged)
        cancel()

        Clash.reset()

        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)

        if (!stoppedItself) {
            sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED))
        }

        super.onDestroy()
    }

    /**
     * Loads the active profile, then again on each change of it. A failed first load stops the
     * service; a failed reload keeps what the engine runs.
     */
    private suspend fun run() {
        loadActive()?.let { reason ->
            stoppedItself = true
            sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED).putExtra("reason", reason))
            stopSelf()
            return
        }

        sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))

        while (true) {
            reloads.receive()
            loadActive()?.let { Log.w("Reload active profile: $it") }
        }
    }

    /**
     * Loads the active profile into the engine and restores its saved selections; returns why it
     * could not, or null when it is loaded.
     */
    private suspend fun loadActive(): String? {
        val uuid: UUID = store.activeProfile ?: return "No profile selected"

        try {
            Clash.load(importedDir.resolve(uuid.toString())).await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return e.message ?: e.toString()
        }

        SelectionDao().querySelections(uuid).forEach {
            Clash.patchSelector(it.proxy, it.selected)
        }

        sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_LOADED).putExtra("uuid", uuid.toString()))

        return null
    }
}
