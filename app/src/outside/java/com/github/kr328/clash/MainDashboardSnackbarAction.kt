/*
 * Puts one action on a snackbar. Kind 0 adds a Logs button and any other kind adds a Profiles
 * button, each backed by the click listener of the same kind.
 */
package com.github.kr328.clash

import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R

internal class MainDashboardSnackbarAction(private val dashboard:  MainDashboard, private val kind: Int) : Function1<Snackbar, Unit> {
    override fun invoke(snackbar: Snackbar) {
       when(kind){
            0-> snackbar.setAction(R.string.logs, MainDashboardClickListener(dashboard, 0))
            else -> snackbar.setAction(R.string.profiles, MainDashboardClickListener(dashboard, 1))
        }
    }
}
