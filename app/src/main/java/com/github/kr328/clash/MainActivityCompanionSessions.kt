/*
 * The dashboard's companion row: shown while the companion gateway runs, with the button that
 * opens the companion screen in its place while it doesn't.
 */
package com.github.kr328.clash

import android.view.View
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.refreshCompanionSessionsState(design: MainDesign) {
    val serving = CompanionGatewayService.running && CompanionGatewayService.port > 0
    withContext(Dispatchers.Main) {
        design.binding.mainCompanionRow.visibility = if (serving) View.VISIBLE else View.GONE
        design.binding.mainCompanionEmptyButton.visibility = if (serving) View.GONE else View.VISIBLE
    }
}
