/*
 * The DNS hosts screen: the profile's name servers (main, fallback, default) and static hosts,
 * each edited as text, a switch that keeps them across subscription updates and a row that asks
 * the activity to save them into the profile.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.DnsHostsSettingsActivity
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.editableTextList
import com.github.kr328.clash.design.preference.editableTextMap
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.switch
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.service.util.DnsHostsConfig
import com.nemu.clashfest.clash.alpha.R

class DnsHostsSettingsDesign(
    activity: DnsHostsSettingsActivity,
    config: DnsHostsConfig,
    /** Whether the app's DNS and hosts are kept across subscription updates. */
    var managed: Boolean,
) : Design<DnsHostsSettingsDesign.Request>(activity) {
    /** What the screen asks the activity for. */
    enum class Request {
        /** Write [config] (and [managed]) into the profile. */
        Save,
    }

    private var nameserver: List<String>? = config.nameserver.ifEmpty { null }
    private var fallback: List<String>? = config.fallback.ifEmpty { null }
    private var defaultNameserver: List<String>? = config.defaultNameserver.ifEmpty { null }
    private var hosts: Map<String, String>? = config.hosts.ifEmpty { null }

    /** The settings as edited. */
    val config: DnsHostsConfig
        get() = DnsHostsConfig(nameserver.orEmpty(), fallback.orEmpty(), defaultNameserver.orEmpty(), hosts.orEmpty())

    /** The screen's views; the preferences sit in [DesignSettingsCommonBinding.content]. */
    val binding: DesignSettingsCommonBinding = DesignSettingsCommonBinding
        .inflate(LayoutInflater.from(activity), activity.root, false)
        .also { it.surface = surface }

    override val root: View
        get() = binding.root

    init {
        binding.header.screenTitle.text = activity.title
        binding.content.addView(
            preferenceScreen(activity) {
                switch(this@DnsHostsSettingsDesign::managed, title = R.string.dns_hosts_managed)
                category(R.string.name_server)
                editableTextList(this@DnsHostsSettingsDesign::nameserver, R.string.name_server)
                editableTextList(this@DnsHostsSettingsDesign::fallback, R.string.fallback)
                editableTextList(this@DnsHostsSettingsDesign::defaultNameserver, R.string.default_name_server)
                category(R.string.hosts)
                editableTextMap(this@DnsHostsSettingsDesign::hosts, R.string.hosts)
                clickable(R.string.dns_hosts_save) { clicked { this@DnsHostsSettingsDesign.clicked(Request.Save) } }
            }.root,
        )
    }
}
