/*
 * The override settings screen: every engine setting the persisted override can carry (listeners,
 * external controller, general, DNS with its name servers, fake-ip and fallback filter), each with
 * a "don't modify" choice, and a reset that asks the activity to clear the whole override. The DNS
 * entries are greyed out while the DNS strategy is "use built-in".
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.OverrideSettingsActivity
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.NullableTextAdapter
import com.github.kr328.clash.design.preference.OnChangedListener
import com.github.kr328.clash.design.preference.Preference
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.editableText
import com.github.kr328.clash.design.preference.editableTextList
import com.github.kr328.clash.design.preference.editableTextMap
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.util.root
import com.nemu.clashfest.clash.alpha.R

class OverrideSettingsDesign(
    activity: OverrideSettingsActivity,
    override: ConfigurationOverride,
) : Design<OverrideSettingsDesign.Request>(activity) {
    /** What the screen asks the activity for. */
    enum class Request {
        ResetOverride
    }

    /** The screen's views; the preferences sit in [DesignSettingsCommonBinding.content]. */
    val binding: DesignSettingsCommonBinding = DesignSettingsCommonBinding
        .inflate(LayoutInflater.from(activity), activity.root, false)
        .also { it.surface = surface }

    override val root: View
        get() = binding.root

    init {
        binding.header.screenTitle.text = activity.title
        // null leaves the setting unmodified; index-paired with the labels.
        val values = arrayOf<Boolean?>(null, true, false)
        val labels = arrayOf(R.string.dont_modify, R.string.enabled, R.string.disabled)
        binding.content.addView(preferenceScreen(activity) { buildScreen(this, override, values, labels) }.root)
    }

    /**
     * Every entry's "don't modify" choice, or an empty text, leaves that override field untouched.
     */
    fun buildScreen(screen: PreferenceScreen, override: ConfigurationOverride, values: Array<Boolean?>, labels: Array<Int>): Unit = screen.run {
        category(R.string.override_cat_listeners)
        editableText(
            override::httpPort,
            NullableTextAdapter.Port,
            R.string.http_port,
            placeholder = R.string.dont_modify,
            defaultText = R.string.disabled
        )
        editableText(
            override::socksPort,
            NullableTextAdapter.Port,
            R.string.socks_port,
            placeholder = R.string.dont_modify,
            defaultText = R.string.disabled
        )
        editableText(
            override::mixedPort,
            NullableTextAdapter.Port,
            R.string.mixed_port,
            placeholder = R.string.dont_modify,
            defaultText = R.string.disabled
        )
        editableTextList(override::authentication, R.string.authentication)
        selectableList(override::allowLan, values, labels, R.string.allow_lan)
        selectableList(override::ipv6, values, labels, R.string.ipv6)
        editableText(
            override::bindAddress,
            NullableTextAdapter.String,
            R.string.bind_address,
            placeholder = R.string.dont_modify,
            defaultText = R.string.default_
        )
        category(R.string.external_controller)
        editableText(
            override::externalController,
            NullableTextAdapter.String,
            R.string.external_controller,
            placeholder = R.string.dont_modify,
            defaultText = R.string.default_
        )
        editableText(
            override::externalControllerTLS,
            NullableTextAdapter.String,
            R.string.external_controller_tls,
            placeholder = R.string.dont_modify,
            defaultText = R.string.default_
        )
        editableTextList(override.externalControllerCors::allowOrigins, R.string.allow_origins)
        selectableList(
            override.externalControllerCors::allowPrivateNetwork,
            values,
            labels,
            R.string.allow_private_network
        )
        editableText(
            override::secret,
            NullableTextAdapter.String,
            R.string.secret,
            placeholder = R.string.dont_modify,
            defaultText = R.string.default_
        )
        category(R.string.general)
        // Index-paired with the labels below. A leading null keeps the configured mode.
        selectableList(
            override::mode,
            arrayOf(null, TunnelState.Mode.Direct, TunnelState.Mode.Global, TunnelState.Mode.Rule),
            arrayOf(
                R.string.dont_modify,
                R.string.direct_mode,
                R.string.global_mode,
                R.string.rule_mode
            ),
            R.string.mode
        )
        selectableList(
            override::logLevel,
            arrayOf(
                null,
                LogMessage.Level.Info,
                LogMessage.Level.Warning,
                LogMessage.Level.Error,
                LogMessage.Level.Debug,
                LogMessage.Level.Silent
            ),
            arrayOf(
                R.string.dont_modify,
                R.string.info,
                R.string.warning,
                R.string.error,
                R.string.debug,
                R.string.silent
            ),
            R.string.log_level
        )
        editableTextMap(override::hosts, R.string.hosts)
        category(R.string.dns)
        // Preferences switched on and off together with the DNS strategy
        val dnsDependencies = ArrayList<Preference>()
        // The listener reads dnsDependencies only when it fires, so preferences registered after
        // it are still covered.
        val dnsField = selectableList(
            override.dns::enable,
            arrayOf(null, true, false),
            arrayOf(R.string.dont_modify, R.string.force_enable, R.string.use_built_in),
            R.string.strategy
        ) {
            listener = OnChangedListener {
                // Dependents are disabled only for an explicit false ("use built-in"). Null
                // ("don't modify") and true both keep them enabled.
                val enabled = override.dns.enable != false
                dnsDependencies.forEach { it.setEnabled(enabled) }
            }
        }
        // Each DNS-related entry registers itself so the strategy listener can toggle it.
        selectableList(override.dns::preferH3, values, labels, R.string.prefer_h3) {
            dnsDependencies.add(this)
        }
        editableText(
            override.dns::listen,
            NullableTextAdapter.String,
            R.string.listen,
            placeholder = R.string.dont_modify,
            defaultText = R.string.disabled
        ) {
            dnsDependencies.add(this)
        }
        // Lives on override.app rather than override.dns, but is still toggled with the DNS
        // strategy.
        selectableList(
            override.app::appendSystemDns,
            values,
            labels,
            R.string.append_system_dns
        ) {
            dnsDependencies.add(this)
        }
        selectableList(override.dns::ipv6, values, labels, R.string.ipv6) {
            dnsDependencies.add(this)
        }
        selectableList(override.dns::useHosts, values, labels, R.string.use_hosts) {
            dnsDependencies.add(this)
        }
        selectableList(
            override.dns::enhancedMode,
            arrayOf(
                null,
                ConfigurationOverride.DnsEnhancedMode.None,
                ConfigurationOverride.DnsEnhancedMode.FakeIp,
                ConfigurationOverride.DnsEnhancedMode.Mapping
            ),
            arrayOf(R.string.dont_modify, R.string.disabled, R.string.fakeip, R.string.mapping),
            R.string.enhanced_mode
        ) {
            dnsDependencies.add(this)
        }
        category(R.string.name_server)
        editableTextList(override.dns::nameServer, R.string.name_server) {
            dnsDependencies.add(this)
        }
        editableTextList(override.dns::fallback, R.string.fallback) {
            dnsDependencies.add(this)
        }
        editableTextList(
            override.dns::defaultServer,
            R.string.default_name_server
        ) {
            dnsDependencies.add(this)
        }
        editableTextMap(override.dns::nameserverPolicy, R.string.name_server_policy) {
            dnsDependencies.add(this)
        }
        category(R.string.fakeip)
        editableTextList(override.dns::fakeIpFilter, R.string.fakeip_filter) {
            dnsDependencies.add(this)
        }
        selectableList(
            override.dns::fakeIPFilterMode,
            arrayOf(
                null,
                ConfigurationOverride.FilterMode.BlackList,
                ConfigurationOverride.FilterMode.WhiteList
            ),
            arrayOf(R.string.dont_modify, R.string.blacklist, R.string.whitelist),
            R.string.fakeip_filter_mode
        ) {
            dnsDependencies.add(this)
        }
        category(R.string.override_cat_fallback_filter)
        selectableList(override.dns.fallbackFilter::geoIp, values, labels, R.string.geoip_fallback) {
            dnsDependencies.add(this)
        }
        editableText(
            override.dns.fallbackFilter::geoIpCode,
            NullableTextAdapter.String,
            R.string.geoip_fallback_code,
            placeholder = R.string.dont_modify,
            defaultText = R.string.raw_cn
        ) {
            dnsDependencies.add(this)
        }
        editableTextList(
            override.dns.fallbackFilter::domain,
            R.string.domain_fallback
        ) {
            dnsDependencies.add(this)
        }
        editableTextList(
            override.dns.fallbackFilter::ipcidr,
            R.string.ipcidr_fallback
        ) {
            dnsDependencies.add(this)
        }

        // Keep dependent registrations above this point. The initial strategy call after this
        // entry only reaches preferences already in the list.
        category(R.string.reset_override_settings)
        clickable(
            R.string.reset_override_settings,
            R.drawable.ic_baseline_restore,
            R.string.reset_override_settings_message
        ) {
            clicked { this@OverrideSettingsDesign.clicked(Request.ResetOverride) }
        }

        // Apply the initial DNS strategy state to its dependent preferences
        dnsField.listener?.onChanged()
    }
}
