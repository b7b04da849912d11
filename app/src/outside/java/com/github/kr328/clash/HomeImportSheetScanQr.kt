/*
 * Runs the QR scan choice: launches the scanner through a ScanQrCode contract, imports the text it
 * read as a subscription URL, then reloads the dashboard through the design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.qr.ScanQrCode

internal class HomeImportSheetScanQr(
    private val actions: MainProfileActions,
    private val design: MainDesign,
) {
    suspend fun run() {
        // A scan that read nothing imports nothing; the fetch below runs either way.
        actions.activity.startActivityForResult(ScanQrCode(actions.activity), null)
            ?.let { actions.importSubscriptionFromUrl(design, it) }
        // Refresh the dashboard once the launched screen returns
        actions.activity.dashboard.fetch(design)
    }
}
