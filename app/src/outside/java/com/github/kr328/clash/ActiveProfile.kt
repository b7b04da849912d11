/*
 * Exposes the profile manager's active-profile query as a suspending extension.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

internal suspend fun IProfileManager.queryActiveProfile() = queryActive()
