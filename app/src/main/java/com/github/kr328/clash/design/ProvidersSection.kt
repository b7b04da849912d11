/*
 * Renders the providers section when it is the current one, with the bar title showing the
 * provider count and the list built from the given rows.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteProviderRow
import com.github.kr328.clash.design.model.RemoteSection
import com.nemu.clashfest.clash.alpha.R

// Providers: the section bar reports the count.

internal fun showProviders(design: CompanionRemoteDesign, rows: List<RemoteProviderRow>) {
    // Rows arriving after the user has switched sections are ignored.
    if (design.currentSection != RemoteSection.Providers) return
    design.sectionBar(
        title = design.context.getString(R.string.remote_providers_count, rows.size),
        action = null,
        onAction = {},
    )
    design.fillRows(rows, R.string.remote_providers_empty, design.bindProviderRow())
}
