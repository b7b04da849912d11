/*
 * The main screen's dashboard: the state the MainDashboard* / Dashboard* / RunDashboard* helpers
 * share (the activity, whether it is resumed, the traffic and proxy-group caches, the pending
 * mode, the start suppression window, the refresh signals) and the start of the engine from the
 * power control. HomeRuntimeSnapshot groups a running flag, a nullable active profile id and
 * proxy names.
 */
package com.github.kr328.clash

import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.setTunnelStarting
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.withProfile
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel

internal class MainDashboard(
    /** The activity the dashboard belongs to. */
    val activity: MainActivity,
) {
    /** The design the activity shows now. */
    val design: MainDesign?
        get() = activity.design

    /** Whether the activity is started; work that touches the screen checks it. */
    val resumed: Boolean
        get() = activity.activityStarted

    /** The traffic total last shown; Long.MIN_VALUE before the first reading of a run. */
    var lastForwardedTrafficTotal: Long = Long.MIN_VALUE

    /** Until this uptime (ms) a "running" reading does not revive the power control. */
    var suppressRunningReviveUntil: Long = 0L

    /** The mode asked for but not yet confirmed by the engine. */
    var pendingTunnelMode: TunnelState.Mode? = null

    /** Refresh signals; true when the profile's groups changed. */
    val refreshSignals = Channel<Boolean>(Channel.CONFLATED)

    /** When the last dashboard refresh was queued (elapsed realtime, ms). */
    val lastDashboardRefreshRequestAt = Ref.LongRef()

    /** Set when the next refresh should load the announcement too. */
    val announcementRefreshPending = Ref.BooleanRef()

    /** Refreshes queued by the power and mode controls; runDashboard drains them. */
    val refreshRequests = Channel<Unit>(Channel.CONFLATED)

    /**
     * Starts the engine on the active profile: asks for the VPN consent when the start needs it
     * (no start without it), then waits for the engine and the profile load and fills the
     * dashboard.
     */
    suspend fun startClash(design: MainDesign) {
        val active = withProfile { queryActive() } ?: return
        val epoch = activity.proxyRuntime.profileLoadEpoch.get()
        val consent = activity.startClashService()
        if (consent != null) {
            val answer = activity.startActivityForResult(ActivityResultContracts.StartActivityForResult(), consent)
            if (answer.resultCode != android.app.Activity.RESULT_OK || activity.startClashService() != null) {
                design.setTunnelStarting(false)
                return
            }
        }
        warmUpAfterStart(active, epoch)
    }
    data class HomeRuntimeSnapshot(
        val running: Boolean,
        val activeProfileUuid: UUID?,
        val proxyNames: List<String?>,

        )


}
