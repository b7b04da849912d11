/*
 * Hooks into an AlertDialog once it is shown and swaps the positive button's click handling for a
 * LatencyTargetConfirmListener built from the same context, picker sheet, ping handler and text
 * input. The work happens in onShow because the dialog's buttons exist only after it is shown.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

internal class DialogShowListener(
    private val context: Context,
    private val dialog: AlertDialog,
    private val picker: ProxyPickerSheet,
    private val lambda: PingTargetHandler,
    private val text: TextInputEditText,
    private val layout: TextInputLayout
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // A custom listener here replaces the default dismiss on click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            LatencyTargetConfirmListener(
                context,
                dialog,
                picker,
                lambda,
                text,
                layout
            )
        )
    }
}
