/*
 * Turns a QR scan outcome into an error toast or a subscription import. A cancelled scan does
 * nothing, and so does any outcome when the current design is not a MainDesign.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.qr.QrScanResult
import com.nemu.clashfest.clash.alpha.R

internal suspend fun MainActivity.onScanResult(result: QrScanResult) {
    val currentDesign = design as? MainDesign ?: return

    when (result) {
        is QrScanResult.NoPermission -> currentDesign.showExceptionToast(getString(R.string.import_from_qr_no_permission))
        is QrScanResult.Canceled -> Unit
        is QrScanResult.Error -> currentDesign.showExceptionToast(getString(R.string.import_from_qr_exception))
        is QrScanResult.Success -> {
            val url = result.content
            // Blank scanned content is dropped without any message.
            if (url.isBlank()) return
            profileActions.importSubscriptionFromUrl(currentDesign, url)
        }
    }
}
