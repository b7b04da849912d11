/*
 * Each click first dismisses the import bottom sheet and then acts on actionId. A value of 0
 * starts an import action in a coroutine on the activity, and 1 starts the activity's scanLauncher
 * with no input. Any other value loads the stored controller agents and opens a companion screen
 * chosen by how many there are.
 */
package com.github.kr328.clash

import android.content.Intent
import android.view.View
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okio.Options

// Click handler for the remaining import sheet options; actionId selects the option.
class MainProfileActionsImportSheetListener(
    val dialog: AppBottomSheetDialog,
    val actions: MainProfileActions,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionId) {
            0 -> {
                dialog.dismiss()
                actions.activity.launch(
                    block = MainProfileActionsHomeImportSecondAction(actions, null)
                        as suspend CoroutineScope.() -> Unit
                )
            }
            1 -> {
                dialog.dismiss()
                actions.activity.scanLauncher.launch(null)
            }
            else -> {
                dialog.dismiss()
                // The store is read again on every click, so the count reflects the agents stored
                // at that moment.
                val agents = ControllerStore(actions.activity).load()
                // No paired agent: pairing screen; one: its remote; several: the controller list.
                val intent: Intent = when (agents.size) {
                    0 -> Options.Companion.getIntent(CompanionActivity::class)
                    // single() cannot throw here because this branch only runs when the size is
                    // exactly 1.
                    1 -> Options.Companion.getIntent(CompanionRemoteActivity::class)
                        .putExtra("companion_device_id", agents.single().deviceId)
                    else -> Options.Companion.getIntent(CompanionControlActivity::class)
                }
                actions.activity.startActivity(intent)
            }
        }
    }
}
