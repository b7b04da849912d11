/*
 * Unwraps a ShowSection request and passes its section to showSection; any other request type
 * fails the cast.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign

// Switch to the requested section.
suspend fun CompanionRemoteActivity.showRequestedSection(request: CompanionRemoteDesign.Request) {
    val section = (request as CompanionRemoteDesign.Request.ShowSection).section
    showSection(section)
}
