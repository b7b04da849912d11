package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.design.model.RemoteSection

// A section load failed = an explicit error, distinct from an empty list.
internal fun showSectionError(design: CompanionRemoteDesign, section: RemoteSection, message: String) {
    // A late failure for a section no longer shown is ignored.
    if (design.currentSection != section) return
    // Rows are cleared and the card hidden so stale data is not shown beside the error message.
    design.binding.remoteSectionList.removeAllViews()
    design.binding.remoteSectionCard.visibility = View.GONE
    design.binding.remoteSectionEmpty.text = message
    design.binding.remoteSectionEmpty.visibility = View.VISIBLE
}
