/*
 * Shows a dialog styled by the fullScreenDialogTheme attribute that fills the window with
 * translucent system bars, copying every decor-view inset change into surface so content bound to
 * it can pad itself.
 */
package com.github.kr328.clash.design.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager

import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.util.resolveThemedResourceId
import com.github.kr328.clash.design.util.setOnInsertsChangedListener
import com.github.kr328.clash.design.util.setSystemBarsTranslucentCompat
import com.nemu.clashfest.clash.alpha.R

class FullScreenDialog(context: Context) :
    Dialog(context, context.resolveThemedResourceId(R.attr.fullScreenDialogTheme)) {
    /**
     * Receives inset updates only after onCreate has run.
     */
    val surface = Surface()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window!!.also {
            it.setSystemBarsTranslucentCompat()
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.decorView.setOnInsertsChangedListener { insets ->
                surface.insets = insets
            }
        }
    }
}
