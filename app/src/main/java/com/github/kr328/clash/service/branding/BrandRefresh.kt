/*
 * Keeps a profile's stored brand in step with what its subscription authors: the manifest read
 * from the subscription's headers is stored for the profile.
 */
package com.github.kr328.clash.service.branding

import android.content.Context
import com.github.kr328.clash.common.branding.BrandManifest
import java.util.UUID

object BrandRefresh {
    /**
     * Stores [authored] as the brand of profile [uuid] when it carries an identity or a policy.
     * With [authoritative] (the subscription itself answered) an empty manifest clears the stored
     * brand, since the subscription no longer sends one; otherwise an empty one leaves it.
     */
    fun apply(context: Context, uuid: UUID, authored: BrandManifest, authoritative: Boolean) {
        val store = BrandStore(context)
        if (authored.hasBrandIdentity() || authored.hasPolicy()) {
            store.setManifest(uuid, authored)
        } else if (authoritative) {
            store.clearFor(uuid)
        }
    }
}
