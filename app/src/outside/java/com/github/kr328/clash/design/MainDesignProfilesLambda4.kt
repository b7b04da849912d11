/*
 * Sends two-argument profile callbacks to MainDesign channels. Ids 0 and 2 send a profile with its
 * anchor View as a menu request, while 1 and any other id send a profile with a group name as a
 * visible-group change.
 */
package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.service.model.Profile

internal class MainDesignProfilesLambda4(
    private val design: MainDesign,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> {
            val p = p1 as Profile
            val anchor = p2 as View
            design.profileMenuRequests.trySend(p to anchor)
            Unit
        }
        1 -> {
            val profile = p1 as Profile
            // A non-String group name throws before anything is sent.
            val groupName = p2 as String
            design.profileVisibleGroupChanged.trySend(profile to groupName)
            Unit
        }
        2 -> {
            val p = p1 as Profile
            val anchor = p2 as View
            design.profileMenuRequests.trySend(p to anchor)
            Unit
        }
        else -> {
            val profile = p1 as Profile
            val groupName = p2 as String
            design.profileVisibleGroupChanged.trySend(profile to groupName)
            Unit
        }
    }
}
