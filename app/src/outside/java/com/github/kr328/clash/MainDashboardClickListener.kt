/*
 * Handles a dashboard button click. Kind 0 opens the logs screen, and any other kind selects the
 * Profiles tab, doing nothing while the activity's design is null.
 */
package com.github.kr328.clash

import android.view.View
import com.github.kr328.clash.design.MainDesign.MainTab

internal class MainDashboardClickListener(private val dashboard: MainDashboard, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {

        when(kind){
            0-> dashboard.activity.startActivity(getIntent(LogsActivity::class))
            else -> dashboard.activity.design?.apply { selectMainTab(this, MainTab.Profiles) }

        }

    }
}
