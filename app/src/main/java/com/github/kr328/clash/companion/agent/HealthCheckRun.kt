/*
 * Triggers healthCheck for a name; the braces discard its return value, so callers get Unit.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.runHealthCheck(name: String) { healthCheck(name) }
