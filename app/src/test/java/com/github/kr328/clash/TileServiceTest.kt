/*
 * The quick-settings tile follows the engine's started/stopped broadcasts while it listens, and a
 * tap on a stopped proxy starts the engine's service.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Looper
import android.service.quicksettings.Tile
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.ClashService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TileServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName), Permissions.RECEIVE_SELF_BROADCASTS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tileFollowsEngineAndTapStartsIt() {
        val tile = Robolectric.buildService(TileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        broadcast(Intents.ACTION_CLASH_STARTED)
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        broadcast(Intents.ACTION_CLASH_STOPPED)
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        // Without VPN mode the start needs no consent.
        UiStore(app).enableVpn = false
        tile.onClick()
        // The app's own start may have started other services before.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(ClashService::class.java.name in started)
        tile.onStopListening()
    }
}
