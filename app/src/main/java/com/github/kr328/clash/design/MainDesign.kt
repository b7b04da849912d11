/*
 * The main screen: the dashboard with its tabs (Home, Profiles, Routing, Operator, Settings), the
 * power control, the rule/global mode segment, the traffic speed and the profile lists. Taps turn
 * into [MainDesign.Request]s on [requests] or into the profile channels the dashboard listens on;
 * the dashboard pushes state back through the setters (mode, speed, running, starting, brand).
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.branding.BrandHolder
import com.github.kr328.clash.design.databinding.DesignMainBinding
import com.github.kr328.clash.design.databinding.DesignMainBindingImpl
import com.github.kr328.clash.design.model.ProfileSortMode
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.channels.Channel
import java.lang.ref.WeakReference
import java.util.UUID

class MainDesign(context: Context) : Design<MainDesign.Request>(context) {
    /** The tabs of the bottom bar, in bar order. */
    enum class MainTab { Home, Profiles, Routing, Operator, Settings }

    /** What the main screen asks its activity for. */
    enum class Request {
        OpenAbout,
        OpenAppSettings,
        OpenCompanion,
        OpenConnections,
        OpenLogs,
        OpenNewProfile,
        OpenPerAppRouting,
        OpenProfiles,
        OpenProxyChain,
        OpenRouting,
        OpenSettings,
        OpenThemeSettings,
        PatchModeRule,
        PatchModeGlobal,
        ToggleStatus,
    }

    /** A ping of every node of [groupName] in [profile], against [pingTestUrl] when one is given. */
    data class PingAllRequest(
        val profile: Profile,
        val groupName: String,
        val proxyNames: List<String>,
        val pingTestUrl: String?,
    )

    /** Keeps one sheet or dialog per request open at a time. */
    class ClickGuard {
        /** The requests whose sheet or dialog is showing. */
        val openActions: MutableSet<Request> = mutableSetOf()
    }

    val binding: DesignMainBinding = DesignMainBindingImpl(
        LayoutInflater.from(context).inflate(R.layout.design_main, null, false)
    )

    override val root: View
        get() = binding.root

    val uiStore = UiStore(context)

    val clickGuard = ClickGuard()

    /** A profile to edit. */
    val profileEditRequests = Channel<Profile>(Channel.UNLIMITED)

    /** A profile to make the active one. */
    val profileActivateRequests = Channel<Profile>(Channel.UNLIMITED)

    /** A profile to update now. */
    val profileForceUpdateRequests = Channel<Profile>(Channel.UNLIMITED)

    /** A profile whose node picker was opened. */
    val profilePickerOpened = Channel<Profile>(Channel.UNLIMITED)

    /** Update every imported remote profile. */
    val profileUpdateAllRequests = Channel<Unit>(Channel.UNLIMITED)

    /** A profile card was expanded or collapsed. */
    val profileExpandChanged = Channel<Unit>(Channel.UNLIMITED)

    /** The profiles in the order the user dragged them to. */
    val profileReorderRequests = Channel<List<Profile>>(Channel.UNLIMITED)

    /** A profile's menu, anchored to the view that opened it. */
    val profileMenuRequests = Channel<Pair<Profile, View>>(Channel.UNLIMITED)

    /** The group a profile card shows. */
    val profileVisibleGroupChanged = Channel<Pair<Profile, String>>(Channel.UNLIMITED)

    /** Select (profile, group, node) on the home card. */
    val patchHomeProxyRequests = Channel<Triple<Profile, String, String>>(Channel.UNLIMITED)

    /** Ping one (profile, group, node). */
    val proxyPingNodeRequests = Channel<Triple<Profile, String, String>>(Channel.UNLIMITED)

    /** Show the YAML of one (profile, group, node). */
    val profileProxyYamlRequests = Channel<Triple<Profile, String, String>>(Channel.UNLIMITED)

    /** Ping every node of a group. */
    val profilePingAllRequests = Channel<PingAllRequest>(Channel.UNLIMITED)

    /** The profile rows of the home page. */
    val profileAdapter = ProfileAdapter(context) { profileActivateRequests.trySend(it) }

    /** The profile rows of the Profiles tab. */
    val tabProfileAdapter = ProfileAdapter(context) { profileActivateRequests.trySend(it) }

    /** Every profile of the Profiles tab, unsorted. */
    var tabProfilesAll: List<Profile> = emptyList()

    /** The expanded profile cards of the home page and of the Profiles tab. */
    val expandedProfileUuids: MutableSet<UUID> = mutableSetOf()
    val tabExpandedProfileUuids: MutableSet<UUID> = mutableSetOf()

    /** The active profile the quick actions (update, support) of the home page work on. */
    var activeProfileForQuickActions: Profile? = null

    /** Whether the active profile only carries desync settings. */
    val activeProfileDesyncOnly: Boolean
        get() = activeProfileForQuickActions?.isDesyncOnly() == true

    /** The brand the screen is painted with. */
    var brandHolder = BrandHolder()

    /** The desync lines shown on the active profile card. */
    var desyncStatusLine: String? = null
    var desyncOverlayLine: String? = null

    /** Whether the proxy runs, and whether the tunnel is still starting. */
    var clashRunningState = false
    var tunnelStartingState = false

    /** While true, checking a mode button sends no request (the screen itself sets the mode). */
    var suppressModeSegment = false

    /** What the shown announcement offers: its support link and the handlers of its links. */
    var activeAnnouncementSupportUrl: String? = null
    var activeAnnouncementOnOpenUrl: ((String) -> Unit)? = null
    var activeAnnouncementOnSupport: (() -> Unit)? = null

    /** Opens a brand link. */
    var onOpenBrandUrl: ((String) -> Unit)? = null

    /** The update badge of the header was tapped. */
    var onUpdateBadgeTap: (() -> Unit)? = null

    /** Opens the desync settings of a profile. */
    var onOpenDesyncSettings: ((Profile) -> Unit)? = null

    /** Opens the about sheet. */
    var onOpenAbout: (() -> Unit)? = null

    /** The tab showing, null before the first selection. */
    var currentTab: MainTab? = null
        private set

    /** The tabs the bar offers for the current brand and device. */
    var activeTabs: List<MainTab> = MainTab.entries
        private set

    /** Television: a pending switch to the tab whose rail item got the focus. */
    var tvRailSwitch: Runnable? = null

    /** Television: the view that had the focus in each tab. */
    val tvContentFocus: MutableMap<MainTab, WeakReference<View>> = mutableMapOf()

    /** Television: whether the pager's touch slop was raised. */
    var touchSlopTweakApplied = false

    /** The power button's breathing animation: start and last frame times. */
    @JvmField
    var lastAmbientFrameNs = 0L

    @JvmField
    var ambientStartNs = 0L

    init {
        binding.self = this

        with(binding) {
            listOf(mainNavHome, mainNavProfiles, mainNavRouting, mainNavOperator, mainNavSettings)
                .forEachIndexed { index, nav -> nav.setOnClickListener(MainDesignClickListener(this@MainDesign, index)) }
            mainHeaderUpdateBadge.setOnClickListener(MainDesignClickListener(this@MainDesign, 5))
            mainActiveProfileUpdate.setOnClickListener(MainDesignClickListener(this@MainDesign, 6))
            mainActiveProfileSupport.setOnClickListener(MainDesignClickListener(this@MainDesign, 7))
            mainPowerCard.setOnClickListener(MainDesignClickListener(this@MainDesign, 8))
            mainPowerCard.setOnTouchListener(PowerCardPressFeedback())
            profilesTabSort.setOnClickListener(MainDesignClickListener(this@MainDesign, 9))
            profilesTabUpdate.setOnClickListener(MainDesignClickListener(this@MainDesign, 10))

            mainModeSegment.addOnButtonCheckedListener { _, checkedId, isChecked ->
                onModeButtonChecked(checkedId, isChecked)
            }

            profileList.layoutManager = LinearLayoutManager(context)
            profileList.adapter = profileAdapter
            profilesTabList.layoutManager = LinearLayoutManager(context)
            profilesTabList.adapter = tabProfileAdapter
            ItemTouchHelper(MainDesignProfilesTouchCallback(this@MainDesign)).attachToRecyclerView(profilesTabList)
        }

        reconcileTabsForBrand()
        selectTab(MainTab.Home)
        applyPowerVisuals()
    }

    /**
     * Shows [profiles]: the home page previews the active ones (or the first), the Profiles tab
     * lists them all in the chosen order, and the active profile card follows.
     */
    suspend fun patchProfiles(profiles: List<Profile>) {
        PatchProfiles(this, profiles)()
    }

    /** Television: brings the power control forward once profiles exist, so OK starts the proxy. */
    fun tvPresentSpeedTestPrompt() {
        TvFocusRunnable(this, 0).run()
    }

    /** Sends [request] to the activity. */
    fun request(request: Request) {
        requests.trySend(request)
    }

    /**
     * A change of the mode segment: a newly checked button asks for its mode, unless the screen
     * set the mode itself ([suppressModeSegment]). The unchecked old button sends nothing.
     */
    internal fun onModeButtonChecked(checkedId: Int, isChecked: Boolean) {
        if (!isChecked) return
        if (suppressModeSegment) return
        when (checkedId) {
            R.id.main_mode_rule -> requests.trySend(Request.PatchModeRule)
            R.id.main_mode_global -> requests.trySend(Request.PatchModeGlobal)
        }
    }

    /** Shows [mode]: its name and the matching segment button (Direct shows as Rule). */
    fun setMode(mode: TunnelState.Mode) {
        binding.mode = context.getString(
            when (mode) {
                TunnelState.Mode.Direct -> R.string.direct_mode
                TunnelState.Mode.Global -> R.string.global_mode
                TunnelState.Mode.Rule -> R.string.rule_mode
            }
        )
        suppressModeSegment = true
        try {
            binding.mainModeSegment.check(
                if (mode == TunnelState.Mode.Global) R.id.main_mode_global else R.id.main_mode_rule
            )
        } finally {
            suppressModeSegment = false
        }
    }

    /** Shows the current upload and download rates. */
    fun setSpeed(up: String, down: String) {
        binding.mainSpeed.text = context.getString(R.string.main_speed_fmt, down, up)
    }

    /** Paints the power control for the running / starting / stopped state. */
    fun applyPowerVisuals() {
        val level = when {
            clashRunningState -> 1f
            tunnelStartingState -> 0.6f
            else -> 0.3f
        }
        with(binding) {
            mainPowerCard.isActivated = clashRunningState
            listOf(powerHalo, powerRingOuter, powerRingInner, powerSweep).forEach { it.alpha = level }
            powerSheen.visibility = if (clashRunningState) View.VISIBLE else View.INVISIBLE
        }
    }

    /** Shows [tab] (or Home when the bar does not offer it) and marks its bar item. */
    fun selectTab(tab: MainTab) {
        val target = if (tab in activeTabs) tab else MainTab.Home
        currentTab = target
        for (t in MainTab.entries) {
            pageForMainTab(t).visibility = if (t == target) View.VISIBLE else View.GONE
            navForMainTab(t).isSelected = t == target
        }
    }

    /** The bar's choice of [tab]. */
    fun selectMainTab(tab: MainTab) {
        selectTab(tab)
    }

    /** The bar item of [tab]. */
    fun navForMainTab(tab: MainTab): View = when (tab) {
        MainTab.Home -> binding.mainNavHome
        MainTab.Profiles -> binding.mainNavProfiles
        MainTab.Routing -> binding.mainNavRouting
        MainTab.Operator -> binding.mainNavOperator
        MainTab.Settings -> binding.mainNavSettings
    }

    /** The page of [tab]. */
    fun pageForMainTab(tab: MainTab): View = when (tab) {
        MainTab.Home -> binding.mainHomePage
        MainTab.Profiles -> binding.mainProfilesPage
        MainTab.Routing -> binding.mainRoutingPage
        MainTab.Operator -> binding.mainOperatorPage
        MainTab.Settings -> binding.mainSettingsPage
    }

    /**
     * Offers the tabs the brand allows: Routing unless the brand hides it (on a television only
     * with the advanced tools on), Operator when the brand has an identity and does not turn the
     * tab off. A showing tab that is no longer offered gives way to Home.
     */
    fun reconcileTabsForBrand() {
        val manifest = brandHolder.manifest
        activeTabs = MainTab.entries.filter {
            when (it) {
                MainTab.Routing -> manifest.hideRouting != true &&
                    (!context.isTelevision() || uiStore.tvAdvancedTools)
                MainTab.Operator -> manifest.hasBrandIdentity() && manifest.showOperatorTab != false
                else -> true
            }
        }
        for (t in MainTab.entries) {
            navForMainTab(t).visibility = if (t in activeTabs) View.VISIBLE else View.GONE
        }
        currentTab?.let { if (it !in activeTabs) selectTab(MainTab.Home) }
    }

    /** Hides the Global button when the brand forbids the global mode, falling back to Rule. */
    fun reconcileGlobalModeForBrand() {
        val hide = brandHolder.manifest.hideGlobalMode == true
        binding.mainModeGlobal.visibility = if (hide) View.GONE else View.VISIBLE
        if (hide && binding.mainModeSegment.checkedButtonId == R.id.main_mode_global) {
            binding.mainModeSegment.check(R.id.main_mode_rule)
        }
    }

    /** [profiles] in the order the user chose for the Profiles tab. */
    fun sortTabProfiles(profiles: List<Profile>): List<Profile> = when (uiStore.profileSortMode) {
        ProfileSortMode.Manual -> profiles
        ProfileSortMode.ActiveFirst -> profiles.sortedByDescending(Profile::active)
        ProfileSortMode.Name -> profiles.sortedBy(Profile::name)
        ProfileSortMode.LastUpdated -> profiles.sortedByDescending(Profile::updatedAt)
    }

    // Proxy runtime (node pings and the node picker): what the pings found, for the picker to show.
    /** The profile whose nodes are being pinged, null when none. */
    var pingingProfileUuid: UUID? = null

    /** The engine's details of the groups pinged or shown, by group name. */
    val proxyDetails: MutableMap<String, ProxyGroup> = linkedMapOf()

    /** Delays in ms measured without the engine, keyed `"<profile uuid>|<node name>"`. */
    val standalonePingDelays: LinkedHashMap<String, Int> = linkedMapOf()

    /** Nodes whose single ping has no result yet. */
    val pendingPingNodes: MutableSet<String> = mutableSetOf()

    /** Redraws the open node picker; null while none is open. */
    var nodePickerRender: (() -> Unit)? = null

    // Profile cards, television: the cards of both lists show the groups and send
    // choices; on a television the D-pad walks the tab rail and the cards.
    init {
        bindProfileCards()
        if (context.isTelevision()) setupTv()
    }
}
