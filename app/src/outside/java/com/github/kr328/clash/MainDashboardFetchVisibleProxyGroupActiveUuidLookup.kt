/*
 * Returns the active profile's UUID, or null when queryActive returns none.
 */
package com.github.kr328.clash

import java.util.UUID

internal suspend fun MainDashboard.fetchVisibleProxyGroupActiveUuidLookup(): UUID? =
    profileManager.queryActive()?.uuid
