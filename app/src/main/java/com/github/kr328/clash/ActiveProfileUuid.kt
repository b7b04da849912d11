/*
 * Returns the active profile's UUID, or null when queryActive reports none.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

suspend fun IProfileManager.activeProfileUuid(): UUID? {
    return queryActive()?.uuid
}
