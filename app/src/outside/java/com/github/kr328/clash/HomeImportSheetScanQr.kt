/*
 * Runs the QR scan choice: launches a screen with a ScanQrCode contract, then reloads the
 * dashboard through the design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.qr.ScanQrCode

internal class HomeImportSheetScanQr(
    private val actions: MainProfileActions,
    private val design: MainDesign,
) {
    suspend fun run() {
        // The launch result is discarded; only its completion orders the fetch below.
        actions.activity.startActivityForResult(ScanQrCode(4), DesyncSettingsActivity::class.intent)
        // Refresh the dashboard once the launched screen returns
        actions.activity.dashboard.fetch(design)
    }
}
