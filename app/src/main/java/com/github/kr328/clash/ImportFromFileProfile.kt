/*
 * The reload step of the file and URL imports: the profile as stored after its commit.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/** Looks up one profile by UUID; the result may be null. */
internal suspend fun IProfileManager.importFromFileProfile(uuid: UUID): Profile? =
    queryByUUID(uuid)
