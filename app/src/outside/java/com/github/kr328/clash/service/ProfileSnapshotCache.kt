package com.github.kr328.clash.service

import com.github.kr328.clash.core.model.ProfileSnapshot

import java.util.LinkedHashMap

/**
 * Cached profile data, each entry tagged with the `lastModified` time it was
 * built from.
 */
class ProfileSnapshotCache {
    /**
     * Volatile so a snapshot replaced on one thread is seen by readers on others without locking.
     */
    @Volatile var profiles: CachedSnapshot? = null
    @Volatile var providers: CachedSnapshot? = null
    @Volatile var info: CachedSnapshot? = null
    @Volatile var overrideReport: CachedSnapshot? = null
    @Volatile var enginePreview: CachedEnginePreview? = null

    /**
     * A snapshot is reusable only while its lastModified matches the source's current time.
     */
    data class CachedSnapshot(val lastModified: Long, val snapshot: ProfileSnapshot)
    data class CachedEnginePreview(
        val lastModified: Long,
        val preview: LinkedHashMap<*, *>?,
    )
}
