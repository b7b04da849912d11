/*
 * Routes a dismissal to one of two targets, chosen by an integer kind.
 */
package com.github.kr328.clash.design

import android.content.DialogInterface

import com.github.kr328.clash.design.adapter.RemoteProxyPickerSheet

/** Dismiss handler shared by the About dialog (kind 0) and the remote proxy picker sheet. */
class MainDesignShowAboutDismissListener(
    private val kind: Int,
    private val target: Any,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Kind 0 unregisters the About request from the click guard. Any other kind calls the
        // sheet's dismiss callback, and a target of the wrong type throws on the cast.
        when (kind) {
            0 -> {
                val design = target as MainDesign
                design.clickGuard.openActions.remove(MainDesign.Request.OpenAbout)
                design.applyPowerVisuals()
            }
            else -> (target as RemoteProxyPickerSheet).onDismiss.invoke()
        }
    }
}
