/*
 * Bypass presets: named lists of apps that are commonly kept out of the proxy (apps that refuse
 * to work through a foreign exit), offered for the access-control exclude list. A subscription
 * can recommend one by id through its `x-bypass-preset` header; otherwise the preset with the
 * most apps installed on the device is offered.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.content.pm.PackageManager
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import java.util.Locale

/**
 * One preset: its [id] (as a subscription names it), a [version] raised whenever [packages]
 * changes, the region it is made for, and the packages it excludes.
 */
data class BypassPreset(
    val id: String,
    val version: Int,
    val country: String,
    val packages: List<String>,
) {
    /** What is stored once this preset was offered; a new version is offered again. */
    val promptSeenMarker: String
        get() = "$id:$version"

    /** The preset's packages that are installed on this device. */
    fun installed(pm: PackageManager): List<String> = packages.filter { pkg ->
        runCatching { pm.getPackageInfo(pkg, 0) }.isSuccess
    }
}

object BypassPresets {
    /** Every preset the app knows. */
    val all: List<BypassPreset> = listOf(
        BypassPreset(
            id = "ru",
            version = 1,
            country = "RU",
            packages = listOf(
                "ru.sberbankmobile",
                "com.idamob.tinkoff.android",
                "ru.vtb24.mobilebanking.android",
                "ru.alfabank.mobile.android",
                "ru.rostel",
                "ru.nspk.mirpay",
                "ru.ozon.app.android",
                "com.wildberries.ru",
                "ru.vk.store",
                "com.vkontakte.android",
            ),
        ),
        BypassPreset(
            id = "cn",
            version = 1,
            country = "CN",
            packages = listOf(
                "com.tencent.mm",
                "com.eg.android.AlipayGphone",
                "com.taobao.taobao",
                "com.sina.weibo",
                "com.ss.android.ugc.aweme",
            ),
        ),
    )

    /** The preset with this id, or null. */
    fun byId(id: String): BypassPreset? = all.firstOrNull { it.id.equals(id, ignoreCase = true) }

    /**
     * The preset the profile's subscription recommends (its stored `x-bypass-preset` header), or
     * null when it recommends none or one the app does not know.
     */
    fun operatorRecommended(profile: Profile): BypassPreset? =
        ServiceStore(Global.application).subscriptionBypassPresetFor(profile.uuid)?.let(::byId)

    /**
     * The preset with the most installed apps, with those apps; on a tie the preset of the
     * device's region wins. Null when no preset has any app installed.
     */
    fun bestInstalled(pm: PackageManager, context: Context): Pair<BypassPreset, List<String>>? {
        val country = context.resources.configuration.locales[0].country
        return all.map { it to it.installed(pm) }
            .filter { it.second.isNotEmpty() }
            .maxWithOrNull(compareBy({ it.second.size }, { it.first.country == country }))
    }

    /**
     * Adds the installed apps of [preset] to [selected] and returns how many were not in it yet.
     */
    fun addInstalled(context: Context, preset: BypassPreset, selected: MutableSet<String>): Int =
        preset.installed(context.packageManager).count { selected.add(it) }

    /** The name the user sees for [preset]: its region's name in the app's language. */
    fun displayTitle(context: Context, preset: BypassPreset): String =
        Locale("", preset.country).getDisplayCountry(context.resources.configuration.locales[0])

    /** The presets with at least one app installed, each with that number, most first. */
    fun presets(context: Context): List<Pair<BypassPreset, Int>> =
        all.map { it to it.installed(context.packageManager).size }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
}
