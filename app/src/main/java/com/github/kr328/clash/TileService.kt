/*
 * The quick-settings tile: while it is shown it follows the engine's started/stopped broadcasts
 * (active while the proxy runs), and a tap stops a running proxy or starts a stopped one. A start
 * that first needs the system's VPN consent goes through ExternalControlActivity, which can show
 * the consent dialog.
 */
package com.github.kr328.clash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.service.quicksettings.Tile
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService

class TileService : android.service.quicksettings.TileService() {
    /** Follows the engine while the tile is listening; null otherwise. */
    private var receiver: BroadcastReceiver? = null

    override fun onStartListening() {
        super.onStartListening()
        val stateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                show(intent.action == Intents.ACTION_CLASH_STARTED)
            }
        }
        registerReceiverCompat(
            stateReceiver,
            IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
            },
            Permissions.RECEIVE_SELF_BROADCASTS,
        )
        receiver = stateReceiver
        show(running())
    }

    override fun onStopListening() {
        receiver?.let { unregisterReceiver(it) }
        receiver = null
        super.onStopListening()
    }

    override fun onClick() {
        super.onClick()
        if (running()) {
            stopClashService()
        } else if (startClashService() != null) {
            // The VPN consent needs an activity; it starts the proxy once granted.
            @Suppress("DEPRECATION")
            startActivityAndCollapse(
                Intent(Intents.ACTION_START_CLASH)
                    .setClass(this, ExternalControlActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    /** Whether the proxy runs now. */
    private fun running(): Boolean = StatusClient(this, false).statusSnapshot().serviceRunning

    /** Shows [running] on the tile. */
    private fun show(running: Boolean) {
        val tile = qsTile ?: return
        tile.state = if (running) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }
}
