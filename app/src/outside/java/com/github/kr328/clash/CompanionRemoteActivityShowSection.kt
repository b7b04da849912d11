/*
 * Unwraps a ShowSection request and switches the activity to the section it names.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request

private suspend fun CompanionRemoteActivity.showSection(request: Request) {
    request as Request.ShowSection
    showSection(request.section)
}
