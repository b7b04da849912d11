/*
 * Returns an action selecting the named proxy in the given group, passing the manager's result
 * back as Any.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.service.remote.IClashManager

internal fun patchUserSelector(group: String, name: String): suspend (IClashManager) -> Any {
    return { manager ->
        manager.patchSelector(group, name)
    }
}
