package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.adapter.PickerItem
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.adapter.ProxyPickerSheet
import com.github.kr328.clash.design.preference.NullableTextAdapter
import com.github.kr328.clash.design.preference.OnChangedListener
import com.github.kr328.clash.design.preference.Preference
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.editableText
import com.github.kr328.clash.design.preference.editableTextList
import com.github.kr328.clash.design.preference.editableTextMap
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.preference.switch
import com.github.kr328.clash.design.preference.tips
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import androidx.appcompat.app.AppCompatDialog
import com.caverock.androidsvg.SVG

/**
 * One callable that picks its behaviour by id and reads the four captured slots differently per
 * id. 0 builds the geo screen, 2 the override screen, 1 the announcement screen, and any other id
 * refreshes a proxy row. A slot whose type doesn't match its id throws ClassCastException.
 */
class GeoSettingsDesignLambda(private val id: Int, private val first: Any?, private val second: Any?, private val third: Any?, private val fourth: Any?) : ((Any?)->Any){
    override fun invoke(value: Any?): Any {
        return when(id) {

            0 -> invoke(value as PreferenceScreen, first as ConfigurationOverride, second as Array<Boolean?>, third as Array<Int>, fourth as GeoSettingsDesign)

            2 -> invoke(value as PreferenceScreen, first as ConfigurationOverride, second as Array<Boolean?>, third as Array<Int>, fourth as ConfigScriptDesign)

            1 -> run {
                invoke(value as PreferenceScreen, first as AnnouncementSettingsDesign.NullableStringProperty, second as AnnouncementSettingsDesign.NullableStringProperty, third as AnnouncementSettingsDesign.NullableStringProperty, fourth as UiStore)
            }
            else -> {
                // For the refresh branch the argument must be the proxy name; any non-String value
                // throws here.
                val name = value as String
                invoke(first as AppCompatDialog, second as ProxyPickerSheet.ProxyNodeAdapter, third as SVG, fourth as Profile, name)
            }
        }
    }

    /**
     * Updates one proxy node row in place. Nothing happens if the dialog is no longer showing or
     * no node has this name. Only the first matching node is updated.
     */
    fun invoke(dialog: AppCompatDialog, nodeAdapter: ProxyPickerSheet.ProxyNodeAdapter, svg: SVG, profile: Profile, name: String){
            if (!dialog.isShowing) return
            val adapter = nodeAdapter
            val current = adapter.currentList
            val hpi = current.indexOfFirst { it is PickerItem.Node && it.row.proxy.name == name }

            if (hpi < 0) return

            val item = current[hpi] as PickerItem.Node

            val service = svg
            val sd = (service.rootElement as ProfileAdapter)
            val details = sd.proxyDetails
            val group = details[item.row.groupName]
            // Uses the group's current proxy entry when one exists, and otherwise keeps the row's
            // existing proxy.
            val targetProxy = group?.proxies?.find { it.name == name } ?: item.row.proxy
            // Builds a new list rather than changing currentList, because submitList diffs against
            // the list it already holds.
            val txpm = ArrayList(current)
            val newDelay = (service.rootElement as ProfileAdapter).selection.resolveProxyDelay(profile.uuid, targetProxy)
            val newRow = item.row.copy(proxy = targetProxy, delay = newDelay)
            txpm[hpi] = PickerItem.Node(newRow)

            // After the list is committed, the row is rebound even if the diff judges the item
            // unchanged.
            adapter.submitList(txpm) {
                adapter.notifyItemChanged(hpi)
            }
    }

    /**
     * Same entries as the geo screen built in the GeoSettingsDesign constructor. values and labels
     * must stay index-paired.
     */
    fun invoke(screen: PreferenceScreen, override: ConfigurationOverride, values: Array<Boolean?>, labels: Array<Int>, design: GeoSettingsDesign): Unit = screen.run {
        tips(R.string.features_intro)

        clickable(
            R.string.geo_data_source,
            R.drawable.ic_baseline_language,
            R.string.geo_data_source_summary
        ) {
            design.clicked(GeoSettingsDesign.Request.StartGeoDataSource)
        }

        selectableList(override::unifiedDelay, values, labels, R.string.unified_delay)
        selectableList(override::geodataMode, values, labels, R.string.geodata_mode)
        selectableList(override::tcpConcurrent, values, labels, R.string.tcp_concurrent)
    }

    /**
     * Every entry's "don't modify" choice, or an empty text, leaves that override field untouched.
     */
    fun invoke(screen: PreferenceScreen, override: ConfigurationOverride, values: Array<Boolean?>, labels: Array<Int>, pm: ConfigScriptDesign): Unit = screen.run {
        category(R.string.override_cat_listeners)
        editableText(
            override::httpPort,
            NullableTextAdapter.Port,
            R.string.http_port,
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.disabled
        )
        editableText(
            override::socksPort,
            NullableTextAdapter.Port,
            R.string.socks_port,
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.disabled
        )
        editableText(
            override::mixedPort,
            NullableTextAdapter.Port,
            R.string.mixed_port,
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.disabled
        )
        editableTextList(override::authentication, R.string.authentication)
        selectableList(override::allowLan, values, labels, R.string.allow_lan)
        selectableList(override::ipv6, values, labels, R.string.ipv6)
        editableText(
            override::bindAddress,
            NullableTextAdapter.String,
            R.string.bind_address,
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.default_
        )
        category(R.string.external_controller)
        editableText(
            override::externalController,
            NullableTextAdapter.String,
            R.string.external_controller,
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.default_
        )
        editableText(
            override::externalControllerTLS,
            NullableTextAdapter.String,
            R.string.external_controller_tls,
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.default_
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
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.default_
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
                dnsDependencies.forEach { it.enabled = enabled }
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
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.disabled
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
            placeholderRes = R.string.dont_modify,
            defaultTextRes = R.string.raw_cn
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
            pm.clicked(ConfigScriptDesign.Request.ResetOverride)
        }

        // Apply the initial DNS strategy state to its dependent preferences
        dnsField.listener?.onChanged()
    }

    /**
     * The three text entries write through each holder's value. The two switches write straight to
     * UiStore fields.
     */
    fun invoke(screen: PreferenceScreen, pm: AnnouncementSettingsDesign.NullableStringProperty, msg: AnnouncementSettingsDesign.NullableStringProperty, url: AnnouncementSettingsDesign.NullableStringProperty, store: UiStore): Unit = screen.run{
        tips(R.string.announcement_settings_tips)
        category(R.string.announcement_category_support)
        editableText(
            pm::value,
            nullable = NullableTextAdapter.String,
            titleRes = R.string.support_url,
            placeholderRes = R.string.support_url_placeholder,
            defaultTextRes = R.string.not_set
        )
        category(R.string.announcement_category_announcement)
        editableText(
            msg::value,
            nullable = NullableTextAdapter.String,
            titleRes = R.string.announcement_text,
            placeholderRes = R.string.announcement_text_placeholder,
            defaultTextRes = R.string.not_set
        )
        editableText(
            url::value,
            nullable = NullableTextAdapter.String,
            titleRes = R.string.announcement_url,
            placeholderRes = R.string.announcement_url_placeholder,
            defaultTextRes = R.string.not_set
        )

        switch(
            store::subscriptionMetadataLockUser,
            titleRes = R.string.sub_meta_lock_user,
            summaryRes = R.string.sub_meta_lock_user_summary
        )
        switch(
            store::subscriptionMetadataAllowInsecureHttp,
            titleRes = R.string.sub_meta_allow_http,
            summaryRes = R.string.sub_meta_allow_http_summary
        )
    }
}
