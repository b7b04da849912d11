/*
 * On the main thread, dismisses any open picker dialog and clears the picker.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CompanionRemoteDesign.closeNodePicker() = withContext(Dispatchers.Main) {
    picker?.dialog?.dismiss()
    picker = null
}
