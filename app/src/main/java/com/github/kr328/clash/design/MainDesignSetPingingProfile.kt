/*
 * Marks on the main thread which profile's nodes are being pinged (null when the ping ended) and
 * redraws the open node picker.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/** Records [uuid] as the profile being pinged; null clears the mark. */
suspend fun MainDesign.setPingingProfile(uuid: UUID?) {
    withContext(Dispatchers.Main) {
        pingingProfileUuid = uuid
        nodePickerRender?.invoke()
    }
}
