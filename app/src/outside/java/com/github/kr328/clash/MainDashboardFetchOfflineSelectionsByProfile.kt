/*
 * Looks up a stored profile's saved proxy selections by UUID via profileManager.
 */
package com.github.kr328.clash

import java.util.UUID

internal suspend fun MainDashboard.fetchOfflineSelectionsByProfile(uuid: UUID) =
    profileManager.queryProxySelections(uuid)
