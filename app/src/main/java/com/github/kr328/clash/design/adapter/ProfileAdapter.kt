/*
 * The profile rows of the main screen (the home list and the Profiles tab): one row per profile
 * with its name and type, a tap on a row hands the profile to [onClicked], its menu button to
 * [onMenu]. The owner replaces [profiles] and tells the adapter what changed.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.design.databinding.AdapterProfileBindingImpl
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

class ProfileAdapter(
    private val context: Context,
    /** Called with the profile of a tapped row. */
    internal val onClicked: (Profile) -> Unit,
) : RecyclerView.Adapter<ProfileAdapter.Holder>() {
    /** A row and its binding. */
    class Holder(val binding: AdapterProfileBinding) : RecyclerView.ViewHolder(binding.root)

    /** The profiles shown, in order. */
    var profiles: List<Profile> = emptyList()

    /** The profiles whose cards are expanded; setting it redraws the rows. */
    var expandedUuids: Set<UUID> = emptySet()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(AdapterProfileBindingImpl(LayoutInflater.from(context).inflate(R.layout.adapter_profile, parent, false)))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val profile = profiles[position]
        holder.binding.setProfile(profile)
        holder.binding.setClicked { onClicked(profile) }
        holder.binding.profileTitle.text = profile.name
        holder.binding.menuView.setOnClickListener { onMenu(profile, it) }
        holder.binding.bindUsage(profile)
        cards.bindCard(holder.binding, profile, profile.uuid in expandedUuids)
        holder.binding.executePendingBindings()
    }

    override fun getItemCount(): Int = profiles.size

    // MainSubscriptionMeta: what MainDesign.setAnnouncement and applyBrandHolder hand the rows.
    /** The announcement of the active profile's subscription (decoded), its links and handlers. */
    var announcementText: String? = null
    var announcementUrl: String? = null
    var announcementSupportUrl: String? = null
    var announcementOnOpenUrl: ((String) -> Unit)? = null
    var announcementOnSupport: (() -> Unit)? = null

    /** The active profile among [profiles], or null. */
    val activeProfileUuid: UUID?
        get() = profiles.firstOrNull { it.active }?.uuid

    /** The active brand's manifest, its link handler, primary proxy group and group layout. */
    var brandManifest: BrandManifest? = null
    var onOpenBrandUrl: ((String) -> Unit)? = null
    var primaryProxyGroup: String? = null
    var proxyGroupLayoutDefault: String? = null

    // Proxy picker sheet: what the sheet, its rows and listeners read and write.
    /** The group index each profile's sheet shows, by profile. */
    val selectedGroupIndex: MutableMap<UUID, Int> = mutableMapOf()

    /** Binds the sheet's node rows. */
    val nodeRows = ProxyNodeRowBinder(this)

    /** Looks up node delays for the rows. */
    val selection = ProxySelectionResolver(nodeRows)

    /** Saves the sheet's group layout ("dropdown" or "tabs"). */
    var writeProxyGroupLayout: (String) -> Unit = { proxyGroupLayoutDefault = it }

    /** Reads the group layout saved by [writeProxyGroupLayout]; empty when none was chosen. */
    var readProxyGroupLayout: () -> String = { "" }

    /** The profile whose nodes are being pinged, null when none. */
    var pingingProfileUuid: UUID? = null

    /** When each profile's nodes were last pinged (ms since the epoch). */
    val pingTestedAt: MutableMap<UUID, Long> = mutableMapOf()

    /** Redraws the open sheet, and patches its delays; null while no sheet is open. */
    var sheetDetailsRefresher: (() -> Unit)? = null
    var sheetDelayPatcher: (() -> Unit)? = null

    /** Whether the engine runs. */
    var clashRunning: Boolean = false

    /** The engine's group details by group name, and delays measured without it ("<uuid>|name"). */
    @JvmField var proxyDetails: Map<String, ProxyGroup> = emptyMap()
    @JvmField var standalonePingDelays: LinkedHashMap<String, Int> = linkedMapOf()

    /** The last custom latency target the user ran. */
    var lastLatencyTarget: String = ""

    /** Called with (profile, group, node) when a node is chosen. */
    var onProxyNodeSelected: (Profile, String, String) -> Unit = { _, _, _ -> }

    /** Called with (profile, group, node names, target URL or "") to ping nodes. */
    var onPingNodes: (Profile, String, List<String>, String) -> Unit = { _, _, _, _ -> }

    /** Called with (profile, group, node) to ping that node, and to show its YAML. */
    var onPingNode: (Profile, String, String) -> Unit = { _, _, _ -> }
    var onProxyYaml: (Profile, String, String) -> Unit = { _, _, _ -> }

    /** Called with a row's profile and its menu button, to open the profile's menu there. */
    var onMenu: (Profile, View) -> Unit = { _, _ -> }

    /** Called with (profile, group) when a group is shown in the sheet. */
    var onVisibleGroup: (Profile, String) -> Unit = { _, _ -> }

    /** Chosen nodes the engine has not reported yet, keyed "<uuid>|group". */
    val pendingProxySelections: MutableMap<String, String> = mutableMapOf()

    /** Records that [name] was chosen in [group] of profile [uuid], until the engine reports it. */
    fun setPendingProxySelection(uuid: UUID, group: String, name: String) {
        pendingProxySelections["$uuid|$group"] = name
    }

    /** Tells the owner that [group] of [profile] is shown; [visible] false says nothing. */
    fun reportVisibleGroup(profile: Profile, group: String, visible: Boolean) {
        if (visible) onVisibleGroup(profile, group)
    }

    // Profile cards: the group blocks of expanded cards.
    /** Binds the expand controls and group blocks of the cards. */
    val cards = ProfileCardBinder(this)
}
