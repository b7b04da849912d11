/*
 * Wraps the profile manager's queryActive call as an internal suspending extension.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IProfileManager

internal suspend fun IProfileManager.queryActiveProfile() = queryActive()
