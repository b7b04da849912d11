/*
 * Bundles several settings-screen builders and one list-refresh routine into a single function
 * object. The id fixed at construction picks the routine. The four untyped slots, plus the one
 * call argument, are cast to that routine's parameter types. Ids 0 and 1 fill a PreferenceScreen
 * with geo or announcement settings, and id 2 hands the screen to
 * OverrideSettingsDesign.buildScreen. Every other id treats the argument as a proxy name and
 * refreshes that node in a picker list. The slots must be supplied in the order the chosen branch
 * expects, or the casts throw ClassCastException when the object is invoked.
 */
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
 * Each instance is bound to one routine by id, and first through fourth are read-only values that
 * only invoke reads.
 */
class GeoSettingsDesignLambda(private val id: Int, private val first: Any?, private val second: Any?, private val third: Any?, private val fourth: Any?) : ((Any?)->Any){
    /**
     * Every branch ends in a Unit-returning call, so the Any result is Unit for all ids.
     */
    override fun invoke(value: Any?): Any {
        return when(id) {

            0 -> invoke(value as PreferenceScreen, first as ConfigurationOverride, second as Array<Boolean?>, third as Array<Int>, fourth as GeoSettingsDesign)

            2 -> (fourth as OverrideSettingsDesign).buildScreen(value as PreferenceScreen, first as ConfigurationOverride, second as Array<Boolean?>, third as Array<Int>)

            1 -> run {
                invoke(value as PreferenceScreen, first as AnnouncementSettingsDesign.NullableStringProperty, second as AnnouncementSettingsDesign.NullableStringProperty, third as AnnouncementSettingsDesign.NullableStringProperty, fourth as UiStore)
            }
            else -> {
                // Any id other than 0, 1 or 2 lands here, so the call argument must be a String
                // proxy name.
                val name = value as String
                invoke(first as AppCompatDialog, second as ProxyPickerSheet.ProxyNodeAdapter, third as SVG, fourth as Profile, name)
            }
        }
    }

    fun invoke(dialog: AppCompatDialog, nodeAdapter: ProxyPickerSheet.ProxyNodeAdapter, svg: SVG, profile: Profile, name: String){
            // Once the dialog is no longer showing, the refresh does nothing.
            if (!dialog.isShowing) return
            val adapter = nodeAdapter
            val current = adapter.currentList
            // Non-Node picker items are skipped. If the same proxy name appears in several groups,
            // only the first matching row is refreshed.
            val hpi = current.indexOfFirst { it is PickerItem.Node && it.row.proxy.name == name }

            // A name with no matching row leaves the list unchanged.
            if (hpi < 0) return

            val item = current[hpi] as PickerItem.Node

            val service = svg
            val sd = (service.rootElement as ProfileAdapter)
            val details = sd.proxyDetails
            val group = details[item.row.groupName]
            // Uses the proxy from the details map keyed by the row's group name. If that group or
            // proxy is absent, it falls back to the row's current proxy, so the row still gets a
            // recomputed delay.
            val targetProxy = group?.proxies?.find { it.name == name } ?: item.row.proxy
            // The copy gives submitList a fresh list instance in which only the row at hpi is
            // replaced.
            val txpm = ArrayList(current)
            val newDelay = (service.rootElement as ProfileAdapter).selection.resolveProxyDelay(profile.uuid, targetProxy)
            val newRow = item.row.copy(proxy = targetProxy, delay = newDelay)
            txpm[hpi] = PickerItem.Node(newRow)

            // The callback runs after the new list is committed and forces the row at hpi to
            // rebind, even if the diff found the contents equal.
            adapter.submitList(txpm) {
                adapter.notifyItemChanged(hpi)
            }
    }

    /**
     * All three lists share the same values and labels arrays, so they offer identical choices.
     * Each selection writes straight into the override through its property reference.
     */
    fun invoke(screen: PreferenceScreen, override: ConfigurationOverride, values: Array<Boolean?>, labels: Array<Int>, design: GeoSettingsDesign): Unit = screen.run {
        tips(R.string.features_intro)

        clickable(
            R.string.geo_data_source,
            R.drawable.ic_baseline_language,
            R.string.geo_data_source_summary
        ) {
            // The click only passes a request to the design, and acting on it is left to whoever
            // consumes the request.
            design.clicked(GeoSettingsDesign.Request.StartGeoDataSource)
        }

        selectableList(override::unifiedDelay, values, labels, R.string.unified_delay)
        selectableList(override::geodataMode, values, labels, R.string.geodata_mode)
        selectableList(override::tcpConcurrent, values, labels, R.string.tcp_concurrent)
    }

    /**
     * Each text field binds to the value property of its holder, so edits land in pm, msg and url
     * as nullable strings through NullableTextAdapter.String.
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

        // Unlike the text fields above, the two switches write directly to UiStore flags through
        // property references.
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
