/*
 * Dismisses the import bottom sheet, then starts a coroutine on the activity that runs one of two
 * import actions, each built with the actions and the main design; actionId 0 picks one and any
 * other value picks the other.
 */
package com.github.kr328.clash

import android.view.View
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click handler for the import sheet options that need the main design; actionId selects the option.
class MainProfileActionsImportSheetDesignListener(
    val dialog: AppBottomSheetDialog,
    val actions: MainProfileActions,
    val design: MainDesign,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only 0 is matched; every other id, including negative ones, takes the else branch.
        when (actionId) {
            0 -> {
                dialog.dismiss()
                // The coroutine is launched on the activity, not the dialog, so it keeps running
                // after the sheet is dismissed.
                actions.activity.launch(
                    block = MainProfileActionsHomeImportFirstAction(actions, design, null)
                        as suspend CoroutineScope.() -> Unit
                )
            }
            else -> {
                dialog.dismiss()
                actions.activity.launch(
                    block = MainProfileActionsHomeImportFourthAction(actions, design, null)
                        as suspend CoroutineScope.() -> Unit
                )
            }
        }
    }
}
