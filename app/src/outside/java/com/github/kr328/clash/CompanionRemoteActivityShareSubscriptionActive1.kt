/*
 * Suspend extension that passes through whatever queryActive yields for this profile manager,
 * unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

internal suspend fun IProfileManager.shareSubscriptionActive() =
    queryActive()
