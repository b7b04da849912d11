/*
 * Binds one profile so that a callback taking the profile manager deletes it by its uuid.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

/**
 * 供 [withProfile] 使用、绑定具体 [Profile] 的删除回调。
 */
class ProfileDeletion(
    private val profile: Profile,
) {
    suspend fun invoke(manager: IProfileManager) {
        manager.delete(profile.uuid)
    }
}
