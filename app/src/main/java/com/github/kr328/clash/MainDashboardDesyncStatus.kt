/*
 * The dashboard's desync status line: while the engine runs, the routes the desync engine reports
 * working, by their display names; nothing while it is stopped or nothing works.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.DesyncCatalog
import com.github.kr328.clash.core.model.DesyncStatus
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.setDesyncStatusLine
import com.github.kr328.clash.util.withClash

/** Reads the desync status when [running] and shows it on [design], labelled through [catalog]. */
internal suspend fun MainDashboard.fetchDesyncStatus(design: MainDesign, catalog: DesyncCatalog?, running: Boolean) {
    val line = if (running) {
        val status = Clash.DesyncJson.decodeFromString(DesyncStatus.serializer(), withClash { queryDesyncStatus() })
        val label = DesyncLabelFunction(catalog, design, 1)
        status.routes.filter { it.working }.joinToString(", ") { label(it) as String }.ifEmpty { null }
    } else null
    design.setDesyncStatusLine(line)
}
