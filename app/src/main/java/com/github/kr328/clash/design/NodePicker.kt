package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteProxyGroup

// Re-renders the open picker sheet with the new groups. No-op once the sheet
// is closed/dismissed.
internal fun updateNodePicker(design: CompanionRemoteDesign, groups: List<RemoteProxyGroup>) {
    val sheet = design.picker ?: return
    // A sheet that still exists but is no longer showing is not rendered.
    if (!sheet.dialog.isShowing) return
    sheet.groups = groups
    // Drop expansion state for groups that are gone.
    sheet.expanded.retainAll(groups.map { it.name }.toSet())
    sheet.render()
}
