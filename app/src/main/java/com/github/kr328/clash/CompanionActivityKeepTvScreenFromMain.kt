/*
 * Passes the given TV design straight to keepTvScreenCurrent.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.ui.CompanionTvDesign

suspend fun CompanionActivity.keepTvScreenFromMain(design: CompanionTvDesign) {

    keepTvScreenCurrent(design)
}
