/*
 * Sends a tap on one profile to one of three MainDesign actions, chosen by classId (default 1, the
 * node picker). Any value other than 0 or 1 opens the desync settings.
 */
package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.service.model.Profile

/**
 * Per-profile actions: edit, open the node picker, or open desync settings.
 */
internal class MainDesignProfileClickListener(
    private val design: MainDesign,
    private val profile: Profile,
    private val classId: Int = 1,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            // trySend does not suspend. If the channel is full, the edit request is lost.
            0 -> design.profileEditRequests.trySend(profile)
            1 -> {
                if (profile != null) {
                    design.openNodePicker(profile)
                }
            }
            else -> design.onOpenDesyncSettings?.invoke(profile)
        }
        return
    }

}
