/*
 * Looks up proxy selections for the given profile, using only that profile's uuid as the key.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal suspend fun IProfileManager.queryPreferredSelections(active: Profile) = queryProxySelections(active.uuid)
