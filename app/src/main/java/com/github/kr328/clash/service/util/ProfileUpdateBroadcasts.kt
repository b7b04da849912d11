/*
 * Tells the app how an update of a profile ended, so the screens can say so: completed, or failed
 * with the reason.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.constants.Intents
import java.util.UUID

/** Profile [uuid] was fetched again and applied (extra "uuid"). */
fun Context.sendProfileUpdateCompleted(uuid: UUID) {
    sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_UPDATE_COMPLETED).putExtra("uuid", uuid.toString()))
}

/** The update of profile [uuid] failed (extras "uuid" and "reason"). */
fun Context.sendProfileUpdateFailed(uuid: UUID, reason: String?) {
    sendBroadcastSelf(
        Intent(Intents.ACTION_PROFILE_UPDATE_FAILED).putExtra("uuid", uuid.toString()).putExtra("reason", reason),
    )
}
