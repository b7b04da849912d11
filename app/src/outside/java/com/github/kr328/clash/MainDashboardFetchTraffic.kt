package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.remote.IClashManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainDashboard.fetchTraffic(manager: IClashManager, design: MainDesign) {
    val total = manager.queryTrafficTotal()

    // Only pushes the total to the UI when it changed, so unchanged polls skip a main-thread hop.
    if (total != lastForwardedTrafficTotal) {
        lastForwardedTrafficTotal = total

        withContext(Dispatchers.Main) {
            design.setForwarded(total)
        }
    }

    // Low 32 bits carry the upload rate, high 32 bits the download rate.
    val traffic = manager.queryTrafficNow()
    // Example: traffic 0x0000000500000003 gives upload 3 and download 5.
    val upload = traffic and 0xffffffff
    val download = traffic ushr 32
    val uploadPerSecond = upload.scaleTraffic().trafficString()
    val downloadPerSecond = download.scaleTraffic().trafficString()

    withContext(Dispatchers.Main) { design.setSpeed(uploadPerSecond, downloadPerSecond) }
}
