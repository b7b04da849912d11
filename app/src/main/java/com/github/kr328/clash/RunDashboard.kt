/*
 * Runs MainActivity's main-screen loop until a soft-recreate request arrives, then returns
 * DashboardExit.SoftRecreate. First it resets per-run state, wires the design callbacks and may start the companion
 * gateway service. It then starts two workers. One drains a conflated channel to rebuild the
 * shared dashboard model and redraw Home and the profile list. The other turns dashboard refresh
 * signals into refresh and group-state requests. The main loop selects over activity events,
 * design requests and tickers, and each handler either launches work in this scope or schedules a
 * refresh, so the select never waits on slow work.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.os.SystemClock
import com.github.kr328.clash.BaseActivity.Event
import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.pushDesyncTelemetry
import com.github.kr328.clash.design.refreshProfileGroupBarPerformance
import com.github.kr328.clash.design.refreshProfileGroups
import com.github.kr328.clash.design.refreshProfileList
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.applyUserProxySelection
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

suspend fun MainActivity.runDashboard(design: MainDesign): Any = coroutineScope {
    // Per-run state is reset here so that values left by an earlier run of this function do not
    // carry into this one.
    dashboard.lastForwardedTrafficTotal = Long.MIN_VALUE
    isToggleStatusInFlight = false
    val appUpdates = updates
    appUpdates.isCheckingUpdates = false
    design.onOpenAbout = {
        launch { appUpdates.showUpdatesDialog(design, manual = true) }
    }
    // The gateway is started only when the companion agent is enabled in preferences and the
    // service is not fully up: not running, no positive port, or no fingerprint.
    if (applicationContext.getSharedPreferences("companion", Context.MODE_PRIVATE)
            .getBoolean("agent_enabled", false) &&
        (!CompanionGatewayService.running || CompanionGatewayService.port <= 0 ||
            CompanionGatewayService.fingerprint == null)
    ) {
        startForegroundServiceCompat(CompanionGatewayService::class.intent)
    }
    design.onUpdateBadgeTap = {
        updates.openReleaseInBrowser()
    }
    updates.refreshUpdateBadge(design)
    design.onOpenBrandUrl = {
        BrowserActivity.openUrl(this@runDashboard, BuildConfig.BRAND_APP_URL, true)
    }
    design.onOpenDesyncSettings = {
        startActivity(Intent("com.github.kr328.clash.design.ACCESS_DESYNC_SETTINGS"))
    }
    // Each ticker takes part in the select below only on iterations whose conditions hold, so its
    // ticks are received only then.
    val ticker2s = ticker(TimeUnit.SECONDS.toMillis(2))
    // Slower tick used instead of the 2 s one while the display is not interactive.
    val incomingSessionsTicker30s = ticker(TimeUnit.SECONDS.toMillis(30))
    val desyncTelemetryTicker2m = ticker(TimeUnit.MINUTES.toMillis(2))
    val activeProfileDesyncTicker = ticker(TimeUnit.SECONDS.toMillis(5))

    // CONFLATED keeps at most one pending request, so a burst of requests collapses into a single
    // rebuild.
    val dashboardRefreshRequests = Channel<Unit>(Channel.CONFLATED)
    val profileGroupStateRequests = Channel<Unit>(Channel.CONFLATED)
    // Set by forced requests and cleared by the worker when it takes a request, so a force made
    // while a rebuild is running is carried into the next rebuild.
    var deferredDashboardRefresh = false
    // Holds the last model that was built without a request failure, or null; the group-state
    // refresh reads it.
    var sharedModel: DashboardSharedModel? = null
    var homeProxyPatchJob: Job? = null
    // Time of the last accepted request, taken from elapsedRealtime.
    var lastLocalRefreshAt = 0L

    // Requests within 1.2 s of the previous one are dropped unless forced or urgent.
    fun scheduleDashboardRefresh(force: Boolean = false, urgent: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // Example: a request at 10_000 ms is accepted, one at 10_800 is dropped (800 < 1_200), and
        // one at 11_300 is accepted.
        if (!urgent && !force && now - lastLocalRefreshAt < 1_200L) {
            return
        }
        lastLocalRefreshAt = now
        // Only force marks a full rebuild; urgent alone just skips the throttle.
        if (force) {
            deferredDashboardRefresh = true
        }
        dashboardRefreshRequests.trySend(Unit)
    }

    launch {
        for (request in dashboardRefreshRequests) {
            // The flag is read and cleared before building, so a force that arrives during the
            // build sets it again for the next pass.
            val forceRebuild = deferredDashboardRefresh
            deferredDashboardRefresh = false
            // A model that reports a failure is replaced by null, so Home and the group refresh
            // never use a failed build.
            sharedModel = buildDashboardSharedModel(forceRebuild).takeIf { it.requestFailure == null }
            // A forced rebuild follows an engine start or stop or a profile change, so the
            // profile's groups are read again from the new model.
            if (forceRebuild && sharedModel != null) dashboard.refreshSignals.trySend(true)
            // Home is redrawn only while it is the current tab and the activity is started, but
            // the profile list is refreshed on every request.
            if (design.currentTab == MainDesign.MainTab.Home && activityStarted) {
                ensureHomeTab(design)
                refreshHome(design, dashboardShared = sharedModel)
            }
            design.refreshProfileList()
        }
    }
    launch {
        // A true signal means the profile group states changed as well, so they are refreshed in
        // addition to the throttled dashboard refresh.
        for (profileGroupsChanged in dashboard.refreshSignals) {
            if (profileGroupsChanged) {
                profileGroupStateRequests.trySend(Unit)
            }
            scheduleDashboardRefresh()
        }
    }
    // The refreshes queued on the dashboard's shared channel, with the announcement they ask for.
    launch { DashboardRefreshLoop(dashboard.refreshRequests, dashboard.announcementRefreshPending, this@runDashboard, design).run() }
    // The first refresh both forces a rebuild and bypasses the throttle.
    scheduleDashboardRefresh(force = true, urgent = true)

    var softRecreateRequest: Any? = null
    while (softRecreateRequest == null) {
        // The clauses are rebuilt on every pass, so the ticker conditions below read the current
        // state; one ready clause runs per pass.
        select<Unit> {
            softRecreateRequests.onReceive { softRecreateRequest = MainActivity.DashboardExit.SoftRecreate }
            events.onReceive { event ->
                when (event) {
                    Event.ActivityStart -> {
                        ensureHomeTab(design)
                        scheduleDashboardRefresh(urgent = true)
                    }
                    Event.ClashStart,
                    Event.ClashStop,
                    Event.ProfileChanged,
                    Event.ProfileLoaded -> {
                        // A start broadcast is a real start, so a stop's suppression window ends.
                        if (event == Event.ClashStart) dashboard.suppressRunningReviveUntil = 0L
                        scheduleDashboardRefresh(force = true)
                    }
                    else -> Unit
                }
                dashboardRefreshRequest(event, design, this@coroutineScope, dashboard.lastDashboardRefreshRequestAt,
                    dashboard.announcementRefreshPending, dashboard.refreshRequests)
            }
            design.requests.onReceive { request ->
                launch { handleMainRequest(design, request) }
                scheduleDashboardRefresh(urgent = true)
            }
            design.patchHomeProxyRequests.onReceive { (profile, group, proxy) ->
                homeProxyPatchJob?.cancel()
                homeProxyPatchJob = launch {
                    applyUserProxySelection(this@runDashboard, profile.uuid, group, proxy, false) { message, duration ->
                        design.showToast(message, duration)
                    }
                    ensureHomeTab(design)
                    profileGroupStateRequests.trySend(Unit)
                    scheduleDashboardRefresh(urgent = true)
                }
            }
            design.profilePingAllRequests.onReceive { request ->
                launch {
                    // A request from the node picker names its group and nodes; the others ping all.
                    if (request.proxyNames.isEmpty()) {
                        healthCheckActiveProfileGroups(design)
                    } else {
                        coroutineScope {
                            proxyRuntime.pingProfileNodes(this, design, request.profile, request.groupName, request.proxyNames,
                                request.pingTestUrl.orEmpty()) {}
                        }
                    }
                    scheduleDashboardRefresh(urgent = true)
                }
            }
            design.proxyPingNodeRequests.onReceive { node ->
                launch { pingProxyNode(design, node) }
            }
            design.profileForceUpdateRequests.onReceive { profileUuid ->
                launch {
                    forceUpdateProfile(design, profileUuid)
                    scheduleDashboardRefresh(force = true)
                }
            }
            design.profileProxyYamlRequests.onReceive { profileUuid ->
                launch {
                    // A read failure becomes a message that is shown in the same dialog instead of
                    // the YAML.
                    val yaml = runCatching { withProfile { readProxyEntryYaml(profileUuid.first.uuid, profileUuid.third) } }
                        .getOrElse { "Failed to read profile: ${it.message}" }
                    ProxyYamlDialog(profileActions, profileUuid.third, yaml ?: getString(R.string.proxy_yaml_missing)).show()
                }
            }
            design.profileExpandChanged.onReceive {
                scheduleDashboardRefresh()
            }
            design.profilePickerOpened.onReceive {
                launch { design.refreshProfileList() }
            }
            design.profileVisibleGroupChanged.onReceive {
                launch { design.refreshProfileGroupBarPerformance() }
                // Group states are not requested while a group bar sweep is active.
                if (!isProfileGroupBarSweepActive) {
                    profileGroupStateRequests.trySend(Unit)
                }
            }
            profileGroupStateRequests.onReceive {
                launch {
                    design.refreshProfileGroups(refreshProfileGroupStates(sharedModel))
                }
            }
            design.profileActivateRequests.onReceive { profileUuid ->
                launch {
                    activateProfile(design, profileUuid)
                    scheduleDashboardRefresh(force = true, urgent = true)
                }
            }
            design.profileMenuRequests.onReceive { request ->
                launch { showProfileMenuDialog(design, request) }
            }
            design.profileEditRequests.onReceive { profileUuid ->
                openEditor(profileUuid.uuid)
            }
            design.profileUpdateAllRequests.onReceive {
                launch { updateAllProfiles(design) }
            }
            design.profileReorderRequests.onReceive { orderedUuids ->
                dashboardReorder(orderedUuids)
            }
            val broadcasts = Remote.broadcasts
            // Companion sessions and the traffic rates are polled every 2 s on an interactive
            // screen and every 30 s otherwise; a missing PowerManager counts as interactive.
            if (broadcasts.clashRunning && activityStarted) {
                val pm = getSystemService(PowerManager::class.java)
                val interactive = pm?.isInteractive != false
                val tick = if (interactive) ticker2s else incomingSessionsTicker30s
                tick.onReceive {
                    launch { refreshCompanionSessionsState(design) }
                    dashboardTrafficTick(this@coroutineScope, design, it)
                }
            }
            // Desync telemetry is polled every 5 s only on Home while desync data is shown, Clash
            // is running, and the screen is interactive or PowerManager is unavailable.
            if (broadcasts.clashRunning && activityStarted &&
                (design.activeProfileDesyncOnly || design.desyncOverlayLine != null) &&
                design.currentTab == MainDesign.MainTab.Home
            ) {
                val pm = getSystemService(PowerManager::class.java)
                if (pm == null || pm.isInteractive) {
                    activeProfileDesyncTicker.onReceive {
                        launch { refreshDesyncTelemetry(design) }
                    }
                }
            }
            // While the activity is started, telemetry is pushed every 2 minutes regardless of tab
            // or Clash state.
            if (activityStarted) {
                desyncTelemetryTicker2m.onReceive {
                    design.pushDesyncTelemetry()
                }
            }
        }
    }
    // Stop the refresh workers and tickers so that coroutineScope can return.
    coroutineContext[Job]?.children?.forEach { it.cancel() }
    // The loop only exits once this is set, so the value returned is SoftRecreate.
    checkNotNull(softRecreateRequest)
}
