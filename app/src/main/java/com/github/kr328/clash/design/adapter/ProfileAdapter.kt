/*
 * The profile rows of the main screen (the home list and the Profiles tab): one row per profile
 * with its name and type, a tap on a row hands the profile to [onClicked]. The owner replaces
 * [profiles] and tells the adapter what changed.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.design.databinding.AdapterProfileBindingImpl
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

class ProfileAdapter(
    private val context: Context,
    /** Called with the profile of a tapped row. */
    private val onClicked: (Profile) -> Unit,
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
        holder.binding.bindUsage(profile)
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
}
