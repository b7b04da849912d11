/*
 * Turns a two-argument profile callback into a Pair sent on a MainDesign channel. With classId 0
 * and 2, the Profile is paired with its View for profileMenuRequests. With every other value, it
 * is paired with a group name for profileVisibleGroupChanged.
 */
package com.github.kr328.clash.design

import android.view.View

class MainDesignProfilePairCallback(
    private val design: MainDesign,
    private val classId: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p0: Any?, p1: Any?) {
        // trySend does not suspend, so this can run straight from a click on the main thread. The
        // casts throw if the arguments do not match the chosen case.
        when (classId) {
            0 -> design.profileMenuRequests.trySend(
                Pair(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as View
                )
            )

            1 -> design.profileVisibleGroupChanged.trySend(
                Pair(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String
                )
            )

            2 -> design.profileMenuRequests.trySend(
                Pair(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as View
                )
            )

            else -> design.profileVisibleGroupChanged.trySend(
                Pair(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String
                )
            )
        }
    }
}
