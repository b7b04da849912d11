/*
 * Opens the properties screen on a clone of the profile: the clone's UUID is obtained first, then
 * set on the intent.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile

internal class ProfileOpenProperties(
    private val actions: MainProfileActions,
    private val profile: Profile,
) {
    suspend fun run() {
        val uuid = withProfile {
            ProfileCloneUuid(profile).run(this)
        }
        actions.activity.startActivity(PropertiesActivity::class.intent.apply {
            setUUID(uuid)
        })
    }
}
