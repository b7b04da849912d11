/*
 * Applies what a URL profile's subscription said in the headers of its last fetch (saved as a
 * FetchHeadersFile in the imported profile's directory): the brand, the per-subscription settings,
 * the usage (upload, download, total, expiry) and, for an opaque name, the subscription's title.
 * Runs after each commit of a fetched profile.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.branding.BrandManifestParser
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.SubscriptionMetadata
import com.github.kr328.clash.common.util.SubscriptionNameGuesser
import com.github.kr328.clash.common.util.SubscriptionUsage
import com.github.kr328.clash.common.util.parseHeaders
import com.github.kr328.clash.service.branding.BrandRefresh
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.FetchHeadersFile
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged

object SubscriptionHeaderSync {
    /**
     * Re-reads the saved fetch headers for a subscription and pushes what they carry into
     * branding, per-subscription settings and the stored Imported row, broadcasting a change only
     * when the row actually differs. Returns quietly when no saved headers exist; every exception
     * is logged and swallowed, so callers never see a failure.
     */
    suspend fun updateFlow(service: Context, imported: Imported) {
        try {
            // The file lies in the profile's directory (named by its uuid) inside the imported
            // directory; a null read means nothing was saved, so nothing is applied.
            val fetch: FetchHeadersFile = FetchHeadersFile.readFrom(
                service.importedDir.resolve(imported.uuid.toString())
            ) ?: return
            val authored: BrandManifest = BrandManifestParser.parse { name: String -> fetch.get(name) }
            BrandRefresh.apply(service, imported.uuid, authored, true)

            val uuid = imported.uuid
            val info: SubscriptionMetadata = parseHeaders { name: String -> fetch.get(name) }
            // An absent flag counts as not locked.
            val shareLinksLocked = info.shareLinksDisable == true
            // The literal "none" is treated like a missing preset and stored as null.
            val bypassPreset = info.bypassPreset?.takeIf { it != "none" }
            // These four settings, like the branding refresh above, are written on every call,
            // even when the early return below skips the database update.
            val store = ServiceStore(service)
            store.setSubscriptionNetworkStackFor(uuid, info.networkStack)
            store.setSubscriptionShareLinksLockedFor(uuid, shareLinksLocked)
            store.setSubscriptionBypassPresetFor(uuid, bypassPreset)
            store.setSubscriptionDesyncPolicyFor(uuid, info.desyncPolicy)

            // Usage figures come from the subscription-userinfo header; each one missing keeps the
            // stored value in the row built below.
            val subInfo: SubscriptionUsage? = SubscriptionUsage.parse(fetch.get("subscription-userinfo"))
            val headerMetadata = deriveTitleFromHeaders(fetch)
            val trimmedName = imported.name.trim()
            // A long name without spaces, dots or slashes that looks like a token is replaced by the header title
            val looksOpaque = trimmedName.length in 12..48 && ' ' !in trimmedName && '.' !in trimmedName &&
                '/' !in trimmedName && SubscriptionNameGuesser.looksLikeOpaqueToken(trimmedName)
            // Example: a 20-character name without space, dot or slash that the guesser judges
            // opaque is replaced by a non-blank header title; a name like "My list" is always
            // kept. Only the test uses the trimmed name; a kept name is stored as it was.
            val userName = if (looksOpaque && headerMetadata != null && headerMetadata.isNotBlank()) {
                headerMetadata
            } else {
                imported.name
            }

            // Fields the headers do not carry keep their stored values; expireAt is multiplied by
            // 1000 before it replaces expire.
            val updated = Imported(
                imported.uuid,
                userName,
                imported.type,
                imported.source,
                imported.interval,
                subInfo?.upload ?: imported.upload,
                subInfo?.download ?: imported.download,
                subInfo?.total ?: imported.total,
                subInfo?.expireAt?.let { it * 1000L } ?: imported.expire,
                imported.createdAt,
                imported.profileOrder,
                imported.ageSecretKey,
                imported.desyncSettings,
            )
            // Equal means nothing changed, so no database write, pending removal or change
            // broadcast happens.
            if (updated == imported) {
                return
            }

            // Order: the row is updated, any pending entry with the same uuid is removed, then
            // listeners are told the profile changed.
            ImportedDao().update(updated)
            PendingDao().remove(updated.uuid)
            service.sendProfileChanged(updated.uuid)
        } catch (e: Exception) {
            Log.w("updateFlow failed", e)
        }
    }

    /**
     * Picks a display title from fetched headers: six title headers in order, then the
     * Content-Disposition filename, then the Subscription-Userinfo header. The first candidate
     * that is non-blank after sanitizing wins and is cut to 64 characters; null when none
     * qualifies.
     */
    fun deriveTitleFromHeaders(fetch: FetchHeadersFile): String? {
        val headerCandidates = listOf(
            "Subscription-Title",
            "Profile-Title",
            "X-Subscription-Title",
            "Display-Name",
            "X-Display-Name",
            "Subscription-Display-Name"
        )

        for (headerName in headerCandidates) {
            // A missing header, or one blank after normalising, moves on to the next name.
            val headerValue = fetch.get(headerName)
                ?.let { SubscriptionNameGuesser.normalizeHeaderValue(it) }
                ?.takeIf { it.isNotBlank() }
                ?: continue
            // A value that decodes is used decoded; when decoding gives null the normalised
            // text is kept.
            val decoded = SubscriptionNameGuesser.decodeMaybeEncodedName(headerValue)
            val normalized = decoded ?: headerValue
            val sanitized = SubscriptionNameGuesser.sanitizeName(normalized)
            // A value that sanitizes to blank does not end the search; later headers and the
            // fallbacks still get a chance.
            if (sanitized.isNotBlank()) {
                // take(64) keeps only the start, e.g. a 70-character title keeps its first 64.
                return sanitized.take(64)
            }
        }

        val contentDisposition = fetch.get("Content-Disposition")
            ?.let { SubscriptionNameGuesser.parseFilenameFromContentDisposition(it) }
        val fromDisposition = contentDisposition
            ?.let { SubscriptionNameGuesser.sanitizeName(it) }
            ?.takeIf { it.isNotBlank() }
        if (fromDisposition != null) {
            return fromDisposition.take(64)
        }

        val subscriptionUserinfo = fetch.get("Subscription-Userinfo")
            ?.let { SubscriptionNameGuesser.parseSubscriptionUserinfo(it) }
        val fromUserInfo = subscriptionUserinfo
            ?.let { SubscriptionNameGuesser.sanitizeName(it) }
            ?.takeIf { it.isNotBlank() }
        if (fromUserInfo != null) {
            return fromUserInfo.take(64)
        }

        return null
    }
}
