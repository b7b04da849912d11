/*
 * Returns the manager's queryAllProxyGroupNamesIncludingHidden result through a shorter internal
 * suspending extension.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.allGroupNames() = queryAllProxyGroupNamesIncludingHidden()
