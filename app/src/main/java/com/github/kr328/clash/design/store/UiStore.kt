/*
 * The app's interface settings, kept in the app process's own preferences: the interface language,
 * the night mode, the theme (palette, accent, dynamic colours, true black, text weight, home
 * background), the tunnel mode the main screen shows first, whether the proxy runs as a VPN, the
 * order of the profiles list, the support link and the television's advanced tools.
 */
package com.github.kr328.clash.design.store

import com.github.kr328.clash.core.model.ProxySort
import android.content.Context
import android.content.SharedPreferences
import com.github.kr328.clash.design.model.AppInfoSort
import com.github.kr328.clash.design.model.AppLanguage
import com.github.kr328.clash.design.model.DarkMode
import com.github.kr328.clash.design.model.HomeBackgroundStyle
import com.github.kr328.clash.design.model.ProfileSortMode
import com.github.kr328.clash.design.model.ThemeFontWeight
import com.github.kr328.clash.design.model.ThemePalette

class UiStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /** The interface language; an unknown stored name reads as [AppLanguage.System]. */
    var appLanguage: AppLanguage
        get() = enumOf(prefs.getString("app_language", null), AppLanguage.System)
        set(value) = prefs.edit().putString("app_language", value.name).apply()

    /** The night mode; an unknown stored name reads as [DarkMode.Auto]. */
    var darkMode: DarkMode
        get() = enumOf(prefs.getString("dark_mode", null), DarkMode.Auto)
        set(value) = prefs.edit().putString("dark_mode", value.name).apply()

    /** The colour palette of the app; an unknown stored name reads as [ThemePalette.Default]. */
    var themePalette: ThemePalette
        get() = enumOf(prefs.getString("theme_palette", null), ThemePalette.Default)
        set(value) = prefs.edit().putString("theme_palette", value.name).apply()

    /** A colour the user picked to seed the theme from, or null for none. */
    var customAccent: Int?
        get() = if (prefs.contains("custom_accent")) prefs.getInt("custom_accent", 0) else null
        set(value) = prefs.edit().apply {
            if (value == null) remove("custom_accent") else putInt("custom_accent", value)
        }.apply()

    /** Whether the system's dynamic colours are used when nothing else seeds the theme. */
    var dynamicColors: Boolean
        get() = prefs.getBoolean("dynamic_colors", false)
        set(value) = prefs.edit().putBoolean("dynamic_colors", value).apply()

    /** Whether night mode uses black surfaces. */
    var trueBlack: Boolean
        get() = prefs.getBoolean("true_black", false)
        set(value) = prefs.edit().putBoolean("true_black", value).apply()

    /** The text weight of the app; an unknown stored name reads as [ThemeFontWeight.Default]. */
    var themeFontWeight: ThemeFontWeight
        get() = enumOf(prefs.getString("theme_font_weight", null), ThemeFontWeight.Default)
        set(value) = prefs.edit().putString("theme_font_weight", value.name).apply()

    /** The home page's background style; an unknown stored name reads as [HomeBackgroundStyle.Material]. */
    var homeBackgroundStyle: HomeBackgroundStyle
        get() = enumOf(prefs.getString("home_background_style", null), HomeBackgroundStyle.Material)
        set(value) = prefs.edit().putString("home_background_style", value.name).apply()

    /** The tunnel mode the main screen shows first ("Rule", "Global" or "Direct"). */
    var tunnelModePreference: String
        get() = prefs.getString("tunnel_mode_preference", null) ?: "Rule"
        set(value) = prefs.edit().putString("tunnel_mode_preference", value).apply()

    /** Whether the proxy runs as a VPN that routes the device's traffic (the default). */
    var enableVpn: Boolean
        get() = prefs.getBoolean("enable_vpn", true)
        set(value) = prefs.edit().putBoolean("enable_vpn", value).apply()

    /** The proxy group last chosen on the dashboard; its subtree is warmed up after a start. */
    var proxyLastGroup: String
        get() = prefs.getString("proxy_last_group", null).orEmpty()
        set(value) = prefs.edit().putString("proxy_last_group", value).apply()

    /** The order of the Profiles tab; an unknown stored name reads as [ProfileSortMode.Manual]. */
    var profileSortMode: ProfileSortMode
        get() = enumOf(prefs.getString("profile_sort_mode", null), ProfileSortMode.Manual)
        set(value) = prefs.edit().putString("profile_sort_mode", value.name).apply()

    /** The support link the main screen's support button opens when no announcement gives one. */
    var supportUrl: String
        get() = prefs.getString("support_url", null) ?: ""
        set(value) = prefs.edit().putString("support_url", value).apply()

    /** Whether a television shows the advanced tools (the Routing tab among them). */
    var tvAdvancedTools: Boolean
        get() = prefs.getBoolean("tv_advanced_tools", false)
        set(value) = prefs.edit().putBoolean("tv_advanced_tools", value).apply()

    // MainSubscriptionMeta: the subscription metadata the main screen shows.
    /** The cached metadata of each subscription: a JSON object keyed by profile UUID. */
    var subscriptionMetaCacheJson: String
        get() = prefs.getString("subscription_meta_cache", null) ?: ""
        set(value) = prefs.edit().putString("subscription_meta_cache", value).apply()

    /** When subscription metadata was last fetched (epoch millis); 0 forces the next fetch. */
    var subscriptionMetadataLastFetch: Long
        get() = prefs.getLong("subscription_metadata_last_fetch", 0L)
        set(value) = prefs.edit().putLong("subscription_metadata_last_fetch", value).apply()

    /** The web page (personal cabinet) the active subscription names; blank when none. */
    var profileWebPageUrl: String
        get() = prefs.getString("profile_web_page_url", null) ?: ""
        set(value) = prefs.edit().putString("profile_web_page_url", value).apply()

    /** The preferences that hold which announcement was read, by `announcement_read_hash_<uuid>`. */
    val rawAnnouncementPrefs: SharedPreferences
        get() = prefs

    // Access control: the app list's order and filter.
    /** The order of the access-control app list; an unknown stored name reads as [AppInfoSort.Label]. */
    var accessControlSort: AppInfoSort
        get() = enumOf(prefs.getString("access_control_sort", null), AppInfoSort.Label)
        set(value) = prefs.edit().putString("access_control_sort", value.name).apply()

    /** Whether the access-control list shows system apps that have no launcher entry. */
    var accessControlSystemApp: Boolean
        get() = prefs.getBoolean("access_control_system_app", false)
        set(value) = prefs.edit().putBoolean("access_control_system_app", value).apply()

    /** Whether the access-control list's order (after the selected apps first) is reversed. */
    var accessControlReverse: Boolean
        get() = prefs.getBoolean("access_control_reverse", false)
        set(value) = prefs.edit().putBoolean("access_control_reverse", value).apply()

    // Proxy picker sheet: the layout of the sheet's groups.
    /** The group layout the user chose in the proxy sheet ("dropdown" or "tabs"); empty when none. */
    var proxyGroupLayout: String
        get() = prefs.getString("proxy_group_layout", null).orEmpty()
        set(value) = prefs.edit().putString("proxy_group_layout", value).apply()

    // App settings: behaviour and interface options.
    /** Whether the active subscription is updated each time the proxy starts. */
    var updateProfileBeforeConnect: Boolean
        get() = prefs.getBoolean("update_profile_before_connect", false)
        set(value) = prefs.edit().putBoolean("update_profile_before_connect", value).apply()

    /** Whether the launcher icon (the main activity's alias) is hidden. */
    var hideAppIcon: Boolean
        get() = prefs.getBoolean("hide_app_icon", false)
        set(value) = prefs.edit().putBoolean("hide_app_icon", value).apply()

    /** Whether the app's tasks are kept out of the recent apps list. */
    var hideFromRecents: Boolean
        get() = prefs.getBoolean("hide_from_recents", false)
        set(value) = prefs.edit().putBoolean("hide_from_recents", value).apply()

    /** Whether the settings hub shows the (experimental) DNS hosts screen. */
    var dnsHostsEnabled: Boolean
        get() = prefs.getBoolean("dns_hosts_enabled", false)
        set(value) = prefs.edit().putBoolean("dns_hosts_enabled", value).apply()

    /** Whether the settings hub shows the (experimental) tunnels screen. */
    var tunnelsEnabled: Boolean
        get() = prefs.getBoolean("tunnels_enabled", false)
        set(value) = prefs.edit().putBoolean("tunnels_enabled", value).apply()

    /** Whether the expert features (the override screen among them) are shown. */
    var expertEnabled: Boolean
        get() = prefs.getBoolean("expert_enabled", false)
        set(value) = prefs.edit().putBoolean("expert_enabled", value).apply()

    // Companion agent: how the gateway lists proxy groups.
    /** Whether proxy-group listings leave out the groups whose member the user does not pick. */
    var proxyExcludeNotSelectable: Boolean
        get() = prefs.getBoolean("proxy_exclude_not_selectable", false)
        set(value) = prefs.edit().putBoolean("proxy_exclude_not_selectable", value).apply()

    /** The order of a group's members in listings; an unknown stored name reads as [ProxySort.Default]. */
    var proxySort: ProxySort
        get() = enumOf(prefs.getString("proxy_sort", null), ProxySort.Default)
        set(value) = prefs.edit().putString("proxy_sort", value.name).apply()

    private inline fun <reified T : Enum<T>> enumOf(name: String?, default: T): T =
        enumValues<T>().firstOrNull { it.name == name } ?: default

    companion object {
        /** The preferences file of the interface settings. */
        const val PREFERENCE_NAME = "ui"
    }
}
