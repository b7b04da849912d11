/*
 * Renders the main screen's announcement on the main thread from raw, possibly encoded text,
 * optional links and the profile that owns it. Blank inputs become empty or null, and the decoded
 * text drives both the announcement card and the profile list's header fields. When text is
 * present, a SHA-256 fingerprint of its content, links and profile name is compared with a stored
 * read hash to show or hide the unread dot, and the card's click listener receives that hash. The
 * function ends by refreshing the active profile row and rerendering the active profile card.
 */
package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.design.util.renderActiveProfileCard

import com.nemu.clashfest.clash.alpha.R

import java.security.MessageDigest
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDesign.setAnnouncement(
    text: String?,
    url: String?,
    supportUrl: String?,
    onOpenUrl: (String) -> Unit,
    onSupport: () -> Unit,
    sourceName: String?,
    sourceUuid: UUID?,
) {
    withContext(Dispatchers.Main) {
        // Decode before render so the preview and the hash fingerprint use the same text.
        val decodedText = text
            ?.takeIf { it.isNotBlank() }
            ?.let { decode(it).trim() }
            ?: ""

        val normalizedUrl = url?.takeIf { it.isNotBlank() }
        val normalizedSupportUrl = supportUrl?.takeIf { it.isNotBlank() }
        // Text that decodes to whitespace only counts as no announcement, so the card is hidden.
        val hasAnnouncement = decodedText.isNotBlank()

        activeAnnouncementSupportUrl = normalizedSupportUrl
        activeAnnouncementOnOpenUrl = onOpenUrl
        activeAnnouncementOnSupport = onSupport

        // Keep the header text consistent: brand name as title, summary hidden.
        binding.mainHeaderTitle.text = brandHolder.manifest.name?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.launch_name_meta)
        binding.mainHeaderSummary.visibility = View.GONE
        // Clears any click handler so the hidden summary never reacts to taps.
        binding.mainHeaderSummary.setOnClickListener(null)
        binding.mainHeaderSummary.isClickable = false

        binding.mainAnnouncementCard.visibility = if (hasAnnouncement) View.VISIBLE else View.GONE
        if (hasAnnouncement) {
            binding.mainAnnouncementPreview.text = decodedText.replace('\n', ' ')

            // Dot is set by fingerprint: SHA-256(text + url + supportUrl + profileName),
            // compared with the hash stored under `announcement_read_hash_$sourceUuid`.
            val fullText = decodedText
            val fingerprint = buildString {
                append(fullText)
                // NUL separators keep the field boundaries distinct, so text "ab" with url "c"
                // hashes differently from text "a" with url "bc".
                append('\u0000')
                append(normalizedUrl.orEmpty())
                append('\u0000')
                append(normalizedSupportUrl.orEmpty())
            } + '\u0000' + (sourceName ?: "")
            val digest = MessageDigest.getInstance("SHA-256").digest(fingerprint.toByteArray(Charsets.UTF_8))
            // Lowercase hex encoding writes two characters per byte, high nibble first, so byte -1
            // becomes "ff" and the 32-byte digest becomes 64 characters.
            val fingerprintHash = buildString(digest.size * 2) {
                for (b in digest) {
                    append("0123456789abcdef"[(b.toInt() and 0xff) ushr 4])
                    append("0123456789abcdef"[b.toInt() and 0xf])
                }
            }
            // Without a source UUID there is no key to look up, so the dot stays hidden. A missing
            // stored hash reads as empty and always counts as unread.
            val isUnread = sourceUuid?.let { uuid ->
                val prefs = uiStore.rawAnnouncementPrefs
                val lastHash = prefs.getString("announcement_read_hash_$uuid", "") ?: ""
                lastHash != fingerprintHash
            } ?: false
            binding.mainAnnouncementNewDot.visibility = if (isUnread) View.VISIBLE else View.GONE
            binding.mainAnnouncementCard.setOnClickListener(AnnouncementClickListener(
                sourceUuid,
                this@setAnnouncement,
                fingerprintHash,
                fullText,
                normalizedUrl,
                normalizedSupportUrl,
                sourceName,
                onSupport,
                onOpenUrl
            ))
        } else {
            // Clear any leftover click handler from a previous render.
            binding.mainAnnouncementCard.setOnClickListener(null)
            binding.mainAnnouncementNewDot.visibility = View.GONE
        }

        // Keep the profiles list header in sync with the announcement.
        val adapter = profileAdapter
        // Unlike the card preview, the header text is not trimmed, and a blank result becomes
        // null.
        val normalizedHeaderText = text
            ?.takeIf { it.isNotBlank() }
            ?.let { decode(it) }
            ?.takeIf { it.isNotBlank() }
        // Only a change in text or links refreshes the active profile row. The callbacks below are
        // replaced on every call without a refresh.
        val changed = normalizedHeaderText != adapter.announcementText
            || url != adapter.announcementUrl
            || supportUrl != adapter.announcementSupportUrl
        adapter.announcementText = normalizedHeaderText
        adapter.announcementUrl = normalizedUrl
        adapter.announcementSupportUrl = normalizedSupportUrl
        adapter.announcementOnOpenUrl = onOpenUrl
        adapter.announcementOnSupport = onSupport
        if (changed) {
            val activeUuid = adapter.activeProfileUuid
            if (activeUuid != null) {
                // If the active profile is not in the list, no row is refreshed.
                val index = adapter.profiles.indexOfFirst { it.uuid == activeUuid }
                if (index >= 0) {
                    adapter.notifyItemChanged(index)
                }
            }
        }

        // Rerender the active profile card with the new announcement state.
        renderActiveProfileCard(this@setAnnouncement, activeProfileForQuickActions)
    }
}
