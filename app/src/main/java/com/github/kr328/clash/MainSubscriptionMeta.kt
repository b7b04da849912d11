/*
 * The main screen's subscription metadata: fetches the active subscription's headers now and then
 * (announcement, support link, usage, update interval), keeps them in the subscription meta cache,
 * renders the cached announcement, hints when the TUN stack a start would use differs from the
 * running one, and paints the active profile's brand.
 */
package com.github.kr328.clash

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.util.SubscriptionMetadata
import com.github.kr328.clash.common.util.SubscriptionMetadataFetcher
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.applyBrandHolder
import com.github.kr328.clash.design.branding.BrandHolder
import com.github.kr328.clash.design.setAnnouncement
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.TunStackResolver
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.util.SubscriptionMetaCache
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit

class MainSubscriptionMeta(private val activity: MainActivity) {
    /** Opens [url] in the app that handles it; nothing happens when none does. */
    fun openExternalUrl(url: String) {
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * Syncs the metadata in the background, then shows the announcement, the TUN stack hint and
     * the brand on [design].
     */
    fun refreshAnnouncement(design: MainDesign) {
        activity.launch {
            MainSubscriptionMetaRefreshAnnouncementAction(this@MainSubscriptionMeta, design)(this)
        }
    }

    /**
     * Fetches the active subscription's headers, at most once per [FETCH_INTERVAL_MS] (a zero
     * `subscriptionMetadataLastFetch` forces it), caches what they carry and stores the update
     * interval they ask for on the profile. Does nothing without an active URL profile.
     */
    suspend fun syncSubscriptionMetadata() {
        val active = withProfile { queryActive() } ?: return
        if (active.type != Profile.Type.Url) return

        val store = activity.uiStore
        val now = System.currentTimeMillis()
        if (now - store.subscriptionMetadataLastFetch < FETCH_INTERVAL_MS) return
        store.subscriptionMetadataLastFetch = now

        // The subscription's own URL, which the engine fetches over whatever scheme it names.
        val (meta, _) = SubscriptionMetadataFetcher.fetchWithBrand(active.source, true, activity)
        // A failed fetch gives empty metadata; the cached entry is kept then.
        if (meta == SubscriptionMetadata()) return

        SubscriptionMetaCache.put(
            store,
            active.uuid,
            SubscriptionMetaCache.Entry(
                meta.announcement,
                meta.announcementUrl,
                meta.supportUrl,
                meta.subscriptionUserinfo,
            ),
        )

        store.profileWebPageUrl = meta.profileWebPageUrl.orEmpty()

        val hours = meta.profileUpdateIntervalHours ?: return
        val ms = TimeUnit.HOURS.toMillis(hours.toLong())
        if (ms != active.interval) {
            withProfile { applySubscriptionUpdateInterval(active.uuid, ms) }
        }
    }

    /** Shows the cached announcement of the active profile on [design] (none: the card hides). */
    suspend fun renderAnnouncementFromStore(design: MainDesign) {
        val active = withProfile { queryActive() }
        val entry = active?.let { SubscriptionMetaCache.get(activity.uiStore, it.uuid) }

        design.setAnnouncement(
            entry?.announcement,
            entry?.announcementUrl,
            entry?.supportUrl,
            { openExternalUrl(it) },
            // Without a support link of the announcement, the stored one is opened.
            { activity.uiStore.supportUrl.takeIf { it.isNotBlank() }?.let { openExternalUrl(it) } },
            active?.name,
            active?.uuid,
        )
    }

    /** Tells on [design] when the next start would use another TUN stack than the running one. */
    suspend fun hintTunStackChange(design: MainDesign) {
        val (applied, resolved) = withContext(Dispatchers.IO) { tunStackChange() } ?: return

        design.showToast(
            activity.getString(R.string.tun_stack_change_hint, applied, resolved),
            ToastDuration.Long,
        )
    }

    /** Paints the active profile's brand manifest and logo (none: the plain look) on the screen. */
    suspend fun applyActiveBrand() {
        val design = activity.design ?: return
        val activeUuid = withProfile { queryActive() }?.uuid

        val holder = if (activeUuid == null) {
            BrandHolder()
        } else {
            val nightMode = (activity.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            BrandHolder(
                BrandManifest.fromJson(withProfile { readBrandJsonFor(activeUuid) }),
                withProfile { brandLogoPathFor(activeUuid, nightMode) },
            )
        }

        design.applyBrandHolder(holder)
    }

    /**
     * Compares the applied TUN stack with the one that would be resolved now; yields (applied,
     * resolved) when they differ, null otherwise.
     */
    private fun tunStackChange(): Pair<String, String>? {
        val store = ServiceStore(activity)
        // A blank applied stack means nothing was applied yet, so there is no change to hint at.
        val applied = store.appliedTunStack.takeUnless { it.isBlank() } ?: return null
        val active = store.activeProfile

        val config = if (active != null) {
            // A missing or unreadable config.yaml becomes null instead of failing the comparison.
            runCatching {
                File(activity.importedDir.resolve(active.toString()), "config.yaml").readText()
            }.getOrNull()
        } else {
            null
        }

        // Resolution uses the same inputs as applying would: mode, subscription stack and config
        // text.
        val resolved = TunStackResolver.resolve(
            store.tunStackMode,
            if (active != null) store.subscriptionNetworkStackFor(active) else null,
            config,
        ).takeUnless { it == applied }

        return if (resolved != null) Pair(applied, resolved) else null
    }

    companion object {
        /** How long fetched metadata counts as fresh. */
        private val FETCH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30)
    }
}
