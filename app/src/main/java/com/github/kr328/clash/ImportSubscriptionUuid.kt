/*
 * The first step of the URL import: a URL-type profile is created under the preliminary name.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.util.AsyncNameResolver.Pending
import java.util.UUID

/** Creates a URL-type profile named from the pending name and pointing at url, returning its UUID. */
internal suspend fun IProfileManager.importSubscriptionUuid(pending: Pending, url: String): UUID {
    // The preliminary name is read at start time; a later change to pending does not rename the
    // profile.
    return create(Profile.Type.Url, pending.preliminaryName, url)
}
