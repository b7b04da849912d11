package com.github.kr328.clash

import com.github.kr328.clash.common.util.scaleTraffic
import com.github.kr328.clash.common.util.trafficString
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainDashboard.fetchTraffic(design: MainDesign) {
    // The total is only recorded: the main layout has no view that shows it.
    lastForwardedTrafficTotal = withClash { queryTrafficTotal() }

    // High 32 bits carry the upload rate, low 32 bits the download rate.
    val traffic = withClash { queryTrafficNow() }
    // Example: traffic 0x0000000500000003 gives upload 5 and download 3.
    val upload = traffic ushr 32
    val download = traffic and 0xffffffff
    val uploadPerSecond = upload.scaleTraffic().trafficString()
    val downloadPerSecond = download.scaleTraffic().trafficString()

    withContext(Dispatchers.Main) { design.setSpeed(uploadPerSecond, downloadPerSecond) }
}
