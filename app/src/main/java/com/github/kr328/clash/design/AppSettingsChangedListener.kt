/*
 * Maps classId 0 to an ApplyLanguage request and any other id to ReCreateAllActivities. The
 * request is sent through design.requests with trySend, which does not suspend, and a failed send
 * is ignored.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.preference.OnChangedListener

class AppSettingsChangedListener(
    val design: AppSettingsDesign,
    val classId: Int,
) : OnChangedListener {
    override fun onChanged() {
        when (classId) {
            0 -> design.requests.trySend(AppSettingsDesign.Request.ApplyLanguage)
            else -> design.requests.trySend(AppSettingsDesign.Request.ReCreateAllActivities)
        }
    }
}
