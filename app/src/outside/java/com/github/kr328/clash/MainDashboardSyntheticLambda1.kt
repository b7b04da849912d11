/*
 * Click handler where classId 0 opens LogsActivity and any other id switches the activity's
 * MainDesign to the Profiles tab.
 */
package com.github.kr328.clash

import android.view.View
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesign.MainTab

class MainDashboardSyntheticLambda1(
    private val dashboard: MainDashboard,
    private val classId: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> dashboard.activity.startActivity(LogsActivity::class.intent)
            else -> {
                // A null design skips the tab switch; a design of another type throws
                // ClassCastException.
                val design = dashboard.activity.design as MainDesign?
                design?.selectMainTab(MainTab.Profiles)
            }
        }
    }
}
