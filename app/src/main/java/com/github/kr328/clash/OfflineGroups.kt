package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.ProxyGroupPreviewRow
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Proxy group preview read from the on-disk profile of [profile], by group name; empty when the
 * service returns none.
 */
suspend fun IProfileManager.readOfflineGroups(
    profile: Profile,
): Map<String, ProxyGroupPreviewRow> = readProxyGroupsPreview(profile.uuid)
    ?.let { Json { ignoreUnknownKeys = true }.decodeFromString(MapSerializer(String.serializer(), ProxyGroupPreviewRow.serializer()), it) }
    .orEmpty()
