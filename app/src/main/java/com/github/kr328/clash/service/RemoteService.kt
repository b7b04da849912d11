/*
 * The service process's bound service: the Context every service piece takes, and the host of
 * the root binder that hands the app the engine manager and the profile manager.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.remote.IRemoteServiceDelegate
import kotlinx.coroutines.cancel

class RemoteService : Service(), IRemoteService {
    private val clash by lazy { ClashManager(this) }
    private val profile by lazy { ProfileManager(this) }
    private val binder by lazy { IRemoteServiceDelegate(this) }

    override fun onCreate() {
        super.onCreate()

        Database.init(this)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Ends the log forwarding the engine manager may still run.
        clash.cancel()

        super.onDestroy()
    }

    /** The engine manager, one per service. */
    override fun clash(): IClashManager = clash

    /** The profile manager, one per service. */
    override fun profile(): IProfileManager = profile
}
