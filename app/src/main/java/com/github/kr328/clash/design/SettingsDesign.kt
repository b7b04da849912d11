/*
 * The settings hub: cards that open the app, companion, geo, network, meta-feature, DNS hosts,
 * tunnels and override settings screens. A tap on a card sends its request to the activity, which
 * starts the screen.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSettingsBinding
import com.nemu.clashfest.clash.alpha.R

class SettingsDesign(context: Context) : Design<SettingsDesign.Request>(context) {
    /** The screens the hub's cards open. */
    enum class Request {
        StartApp, StartCompanion, StartGeo, StartNetwork, StartMetaFeatures, StartDnsHosts, StartTunnels, StartOverride
    }

    private val binding = DesignSettingsBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.header.screenTitle.setText(R.string.settings_title)
    }

    /** Sends [request] (a card's tap) to the activity. */
    fun request(request: Request) {
        requests.trySend(request)
    }
}
