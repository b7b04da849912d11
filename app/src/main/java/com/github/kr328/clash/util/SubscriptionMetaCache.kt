/*
 * The per-subscription metadata the main screen shows (announcement, its link, the support link
 * and the usage header), cached in the UiStore as one JSON object keyed by profile UUID, so it can
 * be shown again without fetching.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.design.store.UiStore
import org.json.JSONObject
import java.util.UUID

object SubscriptionMetaCache {
    /** One subscription's cached metadata; a null field was not sent. */
    data class Entry(
        val announcement: String?,
        val announcementUrl: String?,
        val supportUrl: String?,
        val userinfo: String?,
    )

    /**
     * Keeps every entry in one JSON object in store.subscriptionMetaCacheJson, keyed by the UUID
     * string. It replaces any earlier item for that UUID and keeps the others, and a blank store
     * starts from an empty object. Any exception, such as a JSONException from unparseable stored
     * text, is swallowed by runCatching and leaves the store unchanged. JSONObject.put with a null
     * value leaves that key out of the item.
     */
    fun put(store: UiStore, uuid: UUID, entry: Entry) {
        runCatching {
            val stored = store.subscriptionMetaCacheJson.takeIf { it.isNotBlank() } ?: "{}"
            val root = JSONObject(stored)
            val item = JSONObject()
            item.put("a", entry.announcement)
            item.put("au", entry.announcementUrl)
            item.put("s", entry.supportUrl)
            item.put("u", entry.userinfo)
            root.put(uuid.toString(), item)
            store.subscriptionMetaCacheJson = root.toString()
        }
    }

    /** The entry cached for [uuid], or null when there is none or the stored text is unreadable. */
    fun get(store: UiStore, uuid: UUID): Entry? = runCatching {
        val item = JSONObject(store.subscriptionMetaCacheJson).optJSONObject(uuid.toString())
            ?: return null
        fun field(key: String) = if (item.isNull(key)) null else item.getString(key)
        Entry(field("a"), field("au"), field("s"), field("u"))
    }.getOrNull()
}
