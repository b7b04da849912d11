/*
 * Runs a remote-control screen for one paired companion agent. `main` loads the agent named in the
 * intent and builds a client with a device id that is kept across launches. It then loops, taking
 * one lifecycle event or UI request at a time. Starting the activity launches `runSession`, which
 * retries status until the agent answers, then either follows the agent's change stream or polls
 * every ten seconds, and sends each changed topic to a matching refetch. The latest `status`,
 * `caps`, `modeState`, `profiles` and `groups` are cached so `renderOverview` and the node picker
 * can be rebuilt from whichever reply came last. Every client call runs on the IO dispatcher:
 * through `io`, or, for the split handlers, through `handle`.
 */
package com.github.kr328.clash

import android.os.Build
import android.text.format.DateUtils
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.companion.controller.CompanionClient
import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.controller.CompanionEventFollower
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.companion.controller.RemoteSetting
import com.github.kr328.clash.companion.controller.SettingValue
import com.github.kr328.clash.companion.protocol.Base64Url
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.protocol.Delay
import com.github.kr328.clash.companion.protocol.Ids
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.ProfileInfo
import com.github.kr328.clash.companion.protocol.ProfileList
import com.github.kr328.clash.companion.protocol.ProviderInfo
import com.github.kr328.clash.companion.protocol.ProxyGroup
import com.github.kr328.clash.companion.protocol.ProxyNode
import com.github.kr328.clash.companion.protocol.Status
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.closeNodePicker
import com.github.kr328.clash.design.setActions
import com.github.kr328.clash.design.model.RemoteActionRow
import com.github.kr328.clash.design.model.RemoteConnectionRow
import com.github.kr328.clash.design.model.RemoteOverview
import com.github.kr328.clash.design.model.RemoteProfileRow
import com.github.kr328.clash.design.model.RemoteProviderRow
import com.github.kr328.clash.design.model.RemoteProxyGroup
import com.github.kr328.clash.design.model.RemoteProxyNode
import com.github.kr328.clash.design.model.RemoteSection
import com.github.kr328.clash.design.model.RemoteSettingRow
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.toBytesString
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * Remote for a paired companion agent: power, mode, profile and proxy node, plus the secondary
 * sections — profiles, connections, providers, settings and actions.
 */
class CompanionRemoteActivity : BaseActivity<CompanionRemoteDesign>() {
    /**
     * Lazy so it is only built once the activity exists as a context; `main` reads it,
     * `applyStatus` writes renamed agents and `forget` removes the pairing.
     */
    internal val store by lazy { ControllerStore(this) }
    internal lateinit var remote: CompanionRemoteDesign
    internal lateinit var client: CompanionClient
    /**
     * Set in `main` before any session or request can run; `applyStatus` replaces it with a
     * renamed copy.
     */
    internal lateinit var agent: ControllerStore.PairedAgent
    /**
     * Null until the first successful status reply, and `renderOverview` draws nothing while it is
     * null.
     */
    internal var status: Status? = null
    /**
     * Capability strings from the latest status. While empty, every capability-gated refetch
     * returns at once, so nothing beyond status is fetched before the first reply.
     */
    private var caps: Set<String> = emptySet()

    /** Live session with the agent, while the activity is started. */
    private var session: Job? = null

    /** Last mode reply; preferred over the status summary. */
    internal var modeState: ModeState? = null

    /** Snapshots for re-rendering the overview and the profile list. */
    internal var profiles: ProfileList? = null

    /** Proxy groups shown in the node picker. */
    internal var groups: List<ProxyGroup> = emptyList()

    /** Throttle for connections refetches. */
    private var connectionsRefetch: Job? = null
    /**
     * Epoch millis at which the last connections fetch started; 0 lets the first throttled refetch
     * run without waiting.
     */
    private var lastConnectionsFetch = 0L

    override suspend fun main() {
        // A missing extra or an address the store doesn't know ends the activity before any UI is
        // set.
        val address = intent.getStringExtra("companion_device_id")
        val agent = address?.let { store.get(it) }
        if (agent == null) {
            finish()
            return
        }
        this.agent = agent

        // Generated once as 16 random bytes, base64url-encoded and saved, so every later launch
        // sends the same id to the agent.
        val prefs = applicationContext.getSharedPreferences("companion", MODE_PRIVATE)
        val deviceId = prefs.getString("device_id", null)
            ?: Base64Url
                .encode(ByteArray(16).also { Ids.random.nextBytes(it) })
                .also { prefs.edit().putString("device_id", it).apply() }
        // A null or blank device model falls through to the fixed name.
        val displayName = prefs.getString("display_name", null)
            ?: Build.MODEL
                ?.takeIf { it.isNotBlank() }
            ?: "ClashFest"
        client = CompanionClient(agent, deviceId, displayName)

        remote = CompanionRemoteDesign(this, agent.name)
        setContentDesign(remote)

        // Each pass of `select` handles one lifecycle event or one request. Requests wrapped in
        // `call` or `handle` launch and return at once. ShowSection, Forget and Share
        // suspend inside the clause, so the loop waits for them before taking the next event.
        while (isActive) {
            select<Unit> {
                events.onReceive {
                    when (it) {
                        // A start is ignored while a session job is still held, so repeated starts
                        // never open two sessions. Only `stopSession` clears the field.
                        Event.ActivityStart ->
                            if (session == null) session = launch { launchSession() }
                        Event.ActivityStop -> stopSession()
                        else -> Unit
                    }
                }
                remote.requests.onReceive { request ->
                    when (request) {
                        // Asks for power on unless the cached status says "on"; with no status yet
                        // that means on.
                        Request.Power -> handle { togglePower() }
                        // The retry button shows while the agent is unreachable: a fresh session
                        // tries at once instead of waiting out the backoff.
                        Request.Retry -> {
                            stopSession()
                            session = launch { launchSession() }
                        }
                        Request.Share -> shareSubscriptionRemote()
                        is Request.Rename -> handle { renameRemote(request) }
                        Request.OtherDevices -> startActivity(CompanionControlActivity::class.intent)
                        Request.ControlSettings -> startActivity(CompanionActivity::class.intent)
                        Request.Forget -> forgetRemote()
                        Request.OpenNodes -> handle { openNodePickerRemote() }
                        Request.UpdateActiveProfile -> handle { updateActiveProfile() }
                        is Request.UpdateProfile -> handle { updateProfile(request) }
                        is Request.SetMode -> handle { setModeRemote(request) }
                        is Request.ShowSection -> showRequestedSection(request)
                        is Request.PingGroup ->
                            call(onSuccess = { pingGroupRemote(request) }, onFailure = { pingGroupRemote(request) }) { c ->
                                mergeDelays(request.group, io { c.delays(request.group) })
                            }
                        is Request.PingNode -> handle(finally = { pingNodeRemote(request) }) { pingNode(request) }
                        is Request.SelectNode -> handle { selectNodeRemote(request) }
                        is Request.SelectProfile -> handle { selectProfile(request) }
                        is Request.SetBool ->
                            handle(onError = { showSection(RemoteSection.Settings) }) { setBoolSettingRemote(request) }
                        is Request.SetEnum ->
                            handle(onError = { showSection(RemoteSection.Settings) }) { setEnumSettingRemote(request) }
                        is Request.UpdateProvider -> handle { updateProviderRemote(request) }
                        is Request.HealthCheckProvider -> handle { healthCheckProviderRemote(request) }
                        is Request.RunAction -> handle { runActionRemote(request) }
                        is Request.CloseConnection -> handle { closeConnection(request) }
                    }
                }
            }
        }
    }

    /**
     * Runs a split handler through [CompanionRemoteActivityCall] (on the IO dispatcher, failures
     * toasted), launched so the loop is free while it works.
     */
    private fun handle(
        onError: suspend () -> Unit = {},
        finally: suspend () -> Unit = {},
        block: suspend (CompanionClient) -> Unit
    ) {
        launch { CompanionRemoteActivityCall(this@CompanionRemoteActivity, onError, finally, block).invoke() }
    }

    /** Runs [block] against the client in the background; failures are shown as a toast. */
    private fun call(
        onSuccess: suspend () -> Unit = {},
        onFailure: suspend () -> Unit = {},
        block: suspend (CompanionClient) -> Unit
    ) {
        // Runs in the activity's scope, so the loop is free while it works. `onSuccess` runs only
        // if `block` returns normally, and an exception thrown from `onSuccess` is toasted and
        // followed by `onFailure` just like a failed call.
        launch {
            try {
                block(client)
                onSuccess()
            } catch (ce: CompanionError) {
                // An unauthorized error has already shown the unpaired toast inside `onRejected`,
                // so it is not toasted twice. `onFailure` runs in both cases.
                if (onRejected(ce)) remote.showToast(describe(ce), ToastDuration.Long)
                onFailure()
            } catch (se: Exception) {
                remote.showToast(describe(se), ToastDuration.Long)
                onFailure()
            }
        }
    }

    /** Re-reads status, mode, profiles, the shown section and an open node picker. */
    private suspend fun refetchShown() {
        // A failed status read is dropped, and the remaining steps still run with the cached
        // capabilities.
        runCatching { io { client.status() } }.getOrNull()?.let { applyStatus(it) }
        refetchMode()
        refetchProfiles()
        remote.currentSection?.let { showSection(it) }
        // Proxies are only refetched while the picker dialog is open, so a closed picker costs no
        // request.
        if (remote.picker?.dialog?.isShowing == true) refetchProxies()
    }

    /** Cancels the current session. */
    private fun stopSession() {
        // Nulling the field lets the next ActivityStart launch a fresh session. The link update is
        // launched because this function cannot suspend.
        session?.cancel()
        session = null
        launch {
            remote.setLink(CompanionRemoteDesign.Link.Offline)
            stopRemoteSession()
        }
    }

    internal suspend fun runSession() {
        remote.setLink(CompanionRemoteDesign.Link.Connecting)
        // Delay doubles after each failed attempt, capped at 30 s: 1, 2, 4, 8, 16, 30, 30…
        // seconds.
        var backoff = 1000L
        // First status; retries until reachable.
        while (true) {
            val st = try {
                io { client.status() }
            } catch (ce: CompanionError) {
                // Once unpaired the session returns, but `session` keeps the finished job, so a
                // later start does not reconnect until `stopSession` has cleared it.
                if (!onRejected(ce)) return // unpaired → done
                null
            } catch (se: Exception) {
                Log.w(
                    "Companion remote: status ${agent.host}:${agent.port} failed: " +
                        "${se.javaClass.simpleName}: ${se.message}"
                )
                null
            }
            if (st != null) {
                // Status has to be applied before the branch below, which reads `caps` to choose
                // between events and polling.
                applyStatus(st)
                break
            }
            remote.setLink(CompanionRemoteDesign.Link.Offline)
            delay(backoff)
            backoff = (backoff * 2).coerceAtMost(30_000)
        }

        // Traffic is only subscribed to when the agent advertises it; the stream itself is used
        // only with the "events" capability.
        if ("events" in caps) {
            var opens = 0
            // Drops in a row, counted by `onSessionStateChanged`.
            val failures = Ref.IntRef()
            val topics = if ("traffic" in caps) listOf("traffic") else emptyList()
            // Suspends for as long as the stream runs. The first lambda counts each open, marks
            // the link live and refetches everything, since changes may have been missed while it
            // was down. The second routes each event, the third marks the link reconnecting. The
            // fourth returns `onRejected`'s verdict for an error.
            client.events(topics).run(
                {
                    opens += 1
                    Log.d("Companion remote: events open #$opens")
                    onSessionStateChanged(failures, CompanionEventFollower.State.Live, null)
                    refetchShown()
                },
                { event -> handleSessionEvent(event) },
                { cause -> onSessionStateChanged(failures, CompanionEventFollower.State.Reconnecting, cause) },
                { error -> onSessionRejected(error) }
            )
        } else {
            // Agent without events: poll the status
            remote.setLink(CompanionRemoteDesign.Link.Live)
            refetchShown()
            // Only an unauthorized `CompanionError` ends polling; network and other failures are
            // ignored until the next 10 s tick.
            while (currentCoroutineContext().isActive) {
                delay(10_000)
                val result = runCatching { io { client.status() } }
                result.getOrNull()?.let { applyStatus(it) }
                val error = result.exceptionOrNull()
                if (error is CompanionError && !onRejected(error)) return
            }
        }
    }

    /**
     * Unknown topics fall through and are ignored. Most topics refetch only when their section or
     * the picker is on screen.
     */
    internal suspend fun onChanged(topic: String) {
        when (topic) {
            "proxies" -> if (remote.picker?.dialog?.isShowing == true) refetchProxies()
            "profiles" -> {
                refetchProfiles()
                if (remote.currentSection == RemoteSection.Profiles) showProfiles()
            }
            "connections" -> {
                // A burst of events becomes at most one fetch per 250 ms. With the last fetch at
                // t=1000 and an event at t=1100, the job waits 150 ms. Events arriving while that
                // job is active are dropped, because its fetch will read the newest list anyway.
                if (remote.currentSection == RemoteSection.Connections)
                    // at most one refetch per 250ms
                    if (connectionsRefetch?.isActive != true)
                        connectionsRefetch = launch {
                            val wait = lastConnectionsFetch + 250 - System.currentTimeMillis()
                            if (wait > 0) delay(wait)
                            showSection(RemoteSection.Connections)
                        }
            }
            "providers" ->
                if (remote.currentSection == RemoteSection.Providers)
                    showSection(RemoteSection.Providers)
            "settings" ->
                if (remote.currentSection == RemoteSection.Settings)
                    showSection(RemoteSection.Settings)
            "mode" -> refetchMode()
        }
    }

    /** @return true while paired — false only if the agent no longer accepts this phone. */
    internal suspend fun onRejected(ce: CompanionError): Boolean {
        // Any other error code, or an error with a different code, counts as still paired.
        if (ce.code != "unauthorized") return true
        remote.setLink(CompanionRemoteDesign.Link.Offline)
        remote.showToast(R.string.remote_unpaired_by_tv, ToastDuration.Long)
        return false
    }

    internal suspend fun applyStatus(st: Status) {
        // Compared before `status` is replaced. On the first reply the old value is null, so
        // capabilities are always pushed once.
        val capsChanged = status?.capabilities != st.capabilities
        status = st
        caps = st.capabilities.toSet()

        // Keep the saved name in sync with what the agent currently reports.
        if (agent.name != st.name) {
            // Persisted so the saved pairing shows the name the agent reports now.
            agent = agent.copy(name = st.name)
            store.put(agent)
            remote.setName(st.name)
        }

        if (capsChanged) {
            // Section order here is the order in which they are added: profiles, connections,
            // providers, settings, actions.
            val has = caps::contains
            remote.setCapabilities(
                power = has("power"),
                mode = has("mode"),
                nodes = has("proxies"),
                select = has("select"),
                ping = has("delay"),
                profileUpdate = has("profile_update"),
                sections = buildList {
                    if (has("profiles")) add(RemoteSection.Profiles)
                    if (has("connections")) add(RemoteSection.Connections)
                    if (has("providers")) add(RemoteSection.Providers)
                    if (has("settings")) add(RemoteSection.Settings)
                    if (has("actions")) add(RemoteSection.Actions)
                },
                traffic = has("traffic")
            )
        }
        renderOverview()
    }

    internal suspend fun mergeDelays(group: String, delays: List<Delay>) {
        // If a name repeats in the reply, the last delay wins. Every group holding a node of that
        // name is updated, not only `group`, which is used here only for the log.
        val byName = delays.associate { it.name to it.delay }
        groups = groups.map { g ->
            g.copy(
                nodes = g.nodes.map { node ->
                    byName[node.name]?.let { ProxyNode(node.name, node.type, it) } ?: node
                }
            )
        }
        Log.d("Companion remote: ${delays.size} delays for $group")
        remote.updateNodePicker(groups.map { it.toRemote() })
    }

    private suspend fun refetchMode() {
        // Skipped without the capability. A failed read keeps the previous `modeState` and leaves
        // the overview as it is.
        if ("mode" !in caps) return
        runCatching { io { client.mode() } }.getOrNull()?.let {
            modeState = it
            renderOverview()
        }
    }

    internal suspend fun refetchProfiles() {
        if ("profiles" !in caps) return
        // A failed read keeps the old profile list.
        runCatching { io { client.profiles() } }.getOrNull()?.let {
            profiles = it
            renderOverview()
        }
    }

    private suspend fun refetchProxies() {
        // On failure the picker keeps its current groups.
        val pl = runCatching { io { client.proxies() } }.getOrNull() ?: return
        groups = pl.groups
        remote.updateNodePicker(pl.groups.map { it.toRemote() })
    }

    internal suspend fun renderOverview() {
        val st = status ?: return
        // Null when profiles were never fetched or the active id is not in the list; the overview
        // then falls back to the status summary.
        val profile =
            profiles?.let { pl -> pl.profiles.find { it.id == pl.active } }
        remote.setOverview(
            RemoteOverview(
                power = st.power == "on",
                mode = modeState?.mode ?: st.summary?.mode,
                modes = modeState?.modes ?: DEFAULT_MODES,
                profileName = profile?.name ?: st.summary?.profile,
                profileMeta = profile?.let { profileMeta(it) },
                profileUpdatable = profile?.type == "remote",
                node = st.summary?.proxy
            )
        )
    }

    /**
     * Fetch and mapping failures are shown inside the section instead of as a toast. The Profiles
     * branch also refreshes the overview, since it replaces the cached list.
     */
    internal suspend fun showSection(section: RemoteSection) {
        try {
            when (section) {
                RemoteSection.Profiles -> {
                    profiles = io { client.profiles() }
                    renderOverview()
                    showProfiles()
                }
                RemoteSection.Connections -> {
                    // Stamped before the request, so the 250 ms throttle counts from when the
                    // fetch starts.
                    lastConnectionsFetch = System.currentTimeMillis()
                    showConnections(io { client.connections() })
                }
                RemoteSection.Providers ->
                    remote.setProviders(io { client.providers() }.map { providerRow(it) })
                RemoteSection.Settings ->
                    remote.setSettings(io { client.settings() }.map { settingRow(it) })
                RemoteSection.Actions ->
                    remote.setActions(
                        io { client.actions() }.map {
                            // Label order: a non-blank agent label, then a local string for a
                            // known id, then the raw id.
                            RemoteActionRow(
                                it.id,
                                it.label?.takeIf { l -> l.isNotBlank() }
                                    ?: ACTION_LABELS[it.id]?.let(::getString)
                                    ?: it.id
                            )
                        }
                    )
            }
        } catch (se: Exception) {
            remote.setSectionError(section, describe(se))
        }
    }

    internal suspend fun showProfiles() {
        val pl = profiles ?: return
        remote.setProfiles(
            pl.profiles.map {
                RemoteProfileRow(
                    it.id,
                    it.name,
                    profileMeta(it),
                    active = it.id == pl.active,
                    updatable = it.type == "remote"
                )
            }
        )
    }

    private suspend fun showConnections(cl: ConnectionList) {
        // Ascending by download, so the busiest connections end up last.
        val rows = cl.connections.sortedBy { it.download }.map {
            RemoteConnectionRow(
                it.id,
                it.host,
                listOfNotNull(
                    it.chains.firstOrNull(),
                    it.rule.takeIf { r -> r.isNotBlank() },
                    it.process.takeIf { p -> p.isNotBlank() },
                    "↓ ${it.download.toBytesString()} ↑ ${it.upload.toBytesString()}"
                ).joinToString(" · "),
                it.network
            )
        }
        // Totals come from the agent's list, not from adding up the shown rows.
        val footer = "↓ ${cl.downloadTotal.toBytesString()} ↑ ${cl.uploadTotal.toBytesString()}"
        remote.setConnections(rows, footer)
    }

    /**
     * Pieces are the kind, days left, used/total traffic and the update age, joined with " • ".
     */
    private fun profileMeta(p: ProfileInfo): String = buildList {
        add(getString(if (p.type == "remote") R.string.url else R.string.file))
        p.usage?.let { usage ->
            val left = if (usage.expire <= 0) null
            else (usage.expire * 1000L - System.currentTimeMillis())
                .takeIf { it > 0 }
                ?.let { (it + 86_399_999) / 86_400_000 }
                ?: 0L.takeIf { usage.expire > 0 }
            left?.also {
                add(getString(R.string.sub_announcement_days_left) + " " + it)
            }
            add(
                "${(usage.upload + usage.download).toBytesString()} / " +
                    if (usage.total < 2) {
                        getString(R.string.sub_announcement_unlimited)
                    } else {
                        usage.total.toBytesString()
                    }
            )
        }
        updatedText(p.updatedAt)?.also { add(it) }
    }.joinToString(" • ")

    private fun updatedText(updatedAt: Long): String? =
        updatedAt.takeIf { it > 0 }?.let {
            getString(
                R.string.profile_updated_fmt,
                DateUtils.getRelativeTimeSpanString(
                    it * 1000L,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS
                )
            )
        }

    /**
     * A null vehicle or update time is left out of the detail. Only non-inline providers can
     * refresh, and only proxy providers get a health check.
     */
    private fun providerRow(p: ProviderInfo): RemoteProviderRow =
        RemoteProviderRow(
            kind = p.kind,
            name = p.name,
            meta = listOfNotNull(
                getString(if (p.kind == "rule") R.string.remote_kind_rule else R.string.remote_kind_proxy),
                p.vehicle,
                getString(R.string.remote_provider_items, p.count),
                updatedText(p.updatedAt)
            ).joinToString(" · "),
            updatable = p.vehicle != "inline",
            healthCheckable = p.kind == "proxy"
        )

    internal fun ProxyGroup.toRemote() = RemoteProxyGroup(
        name,
        type,
        now,
        selectable,
        nodes.map { RemoteProxyNode(it.name, it.type, it.delay) }
    )

    /** Runs a blocking client call on the IO dispatcher. */
    internal suspend fun <T> io(block: () -> T): T =
        withContext(Dispatchers.IO) { block() }

    /** Tells the agent to drop the pairing (best effort), forgets it locally, then leaves. */
    internal suspend fun forget() {
        // The session stops first so no status or event callback writes state while the pairing is
        // dropped.
        stopSession()
        remote.closeNodePicker()
        val revoked = try {
            // Times out after 6 s, and a timeout or a failed call (an unreachable or refusing
            // agent; `CompanionRemoteActivityUnpair` logs it) counts as not revoked. The
            // `finally` removes the pairing locally even if the coroutine is cancelled, and
            // `NonCancellable` lets that removal suspend after cancellation.
            withTimeoutOrNull(6000) { CompanionRemoteActivityUnpair(this@CompanionRemoteActivity).invoke(this) } == true
        } finally {
            withContext(NonCancellable) { store.remove(agent.deviceId, agent.host, agent.port) }
        }
        if (revoked) {
            remote.showToast(getString(R.string.remote_forgotten, agent.name), ToastDuration.Short)
        } else {
            remote.showToast(R.string.remote_forgotten_offline, ToastDuration.Long)
        }
        // The pause keeps the activity open long enough for the toast to appear before `finish`.
        delay(900) // let the toast land
        finish()
    }

    /**
     * A blank agent message falls back to the generic text; I/O failures read as unreachable.
     */
    internal fun describe(e: Exception): String = when (e) {
        is CompanionError -> e.message?.takeIf { it.isNotBlank() }
            ?: getString(R.string.companion_request_failed)
        is IOException -> getString(R.string.companion_unreachable)
        else -> getString(R.string.companion_request_failed)
    }

    /** Shares the active URL subscription with the agent, unless sharing is locked for it. */
    internal suspend fun shareSubscription() {
        // Only a URL profile with a non-blank source can be shared.
        val active = withProfile { queryActive() }
        if (active == null || active.type != Profile.Type.Url || active.source.isBlank()) {
            remote.showToast(R.string.companion_no_shareable, ToastDuration.Long)
            return
        }
        // The lock is looked up per profile uuid, and a locked profile is never sent.
        if (ServiceStore(this).subscriptionShareLinksLockedFor(active.uuid)) {
            remote.showToast(R.string.remote_share_locked, ToastDuration.Long)
            return
        }

        try {
            io { client.shareSubscription(active) }
            remote.showToast(R.string.companion_shared, ToastDuration.Short)
        } catch (e: Exception) {
            remote.showToast(describe(e), ToastDuration.Long)
        }
    }

    /**
     * Bool and Str values each fill one field; any other value kind leaves both null.
     */
    private fun settingRow(setting: RemoteSetting) = RemoteSettingRow(
        key = setting.key,
        label = setting.label?.takeIf { it.isNotBlank() }
            ?: SETTING_LABELS[setting.key]?.let(::getString)
            ?: setting.key,
        checked = (setting.value as? SettingValue.Bool)?.value,
        value = (setting.value as? SettingValue.Str)?.value,
        options = setting.options
    )

    companion object {
        /** Assumed when the agent hasn't reported its modes. */
        private val DEFAULT_MODES = listOf("rule", "global")

        // Used only when the agent sends no label; keys not listed here show as the raw key.
        private val SETTING_LABELS = mapOf(
            "tun" to R.string.remote_setting_tun,
            "system_proxy" to R.string.remote_setting_system_proxy,
            "allow_lan" to R.string.remote_setting_allow_lan,
            "ipv6" to R.string.remote_setting_ipv6,
            "sniffing" to R.string.remote_setting_sniffing,
            "log_level" to R.string.remote_setting_log_level
        )

        // Same fallback for actions, keyed by action id.
        private val ACTION_LABELS = mapOf(
            "flush_dns" to R.string.remote_action_flush_dns,
            "flush_fakeip" to R.string.remote_action_flush_fakeip,
            "update_geo" to R.string.remote_action_update_geo,
            "restart_core" to R.string.remote_action_restart_core,
            "healthcheck_all" to R.string.remote_action_healthcheck_all
        )
    }
}
