/*
 * The first step of the file import: a file-type profile is created to receive the picked file.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/** Creates a file-type profile with the given name and an empty source, returning the new UUID. */
internal suspend fun IProfileManager.importFromFileUuid(name: String): UUID {
    // The empty third argument is the source; a file profile is created without one.
    return create(Profile.Type.File, name, "")
}
