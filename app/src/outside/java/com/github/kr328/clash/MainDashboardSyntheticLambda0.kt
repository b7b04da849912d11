/*
 * Snackbar configurator: classId 0 adds a Logs action and any other id a Profiles action, each
 * click handled by MainDashboardSyntheticLambda1 with the matching id.
 */
package com.github.kr328.clash

import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R

class MainDashboardSyntheticLambda0(
    private val dashboard: MainDashboard,
    private val classId: Int,
) : (Snackbar) -> Unit {

    override fun invoke(snackbar: Snackbar) {
        when (classId) {
            0 -> snackbar.setAction(R.string.logs, MainDashboardSyntheticLambda1(dashboard, 0))
            else -> snackbar.setAction(R.string.profiles, MainDashboardSyntheticLambda1(dashboard, 1))
        }
    }
}
