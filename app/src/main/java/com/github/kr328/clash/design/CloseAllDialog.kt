/*
 * Shows a confirmation dialog named with the current TV's name (`tvName`). Only its positive
 * button sends a `CloseConnection(null)` request through `design.requests`, and cancel just
 * dismisses.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R

fun showCloseAllDialog(design: CompanionRemoteDesign) {
    MaterialAlertDialogBuilder(design.context)
        .setTitle(R.string.remote_close_all)
        .setMessage(design.context.getString(R.string.remote_close_all_message, design.tvName))
        .setPositiveButton(R.string.remote_close_all) {
            // `trySend` does not suspend, and its result is ignored, so a failed send is silently
            // dropped.
            _, _ -> design.requests.trySend(Request.CloseConnection(null))
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
