/*
 * Intent helpers: an explicit Intent for an app class, and a profile UUID carried as the Intent's
 * data ("uuid:<uuid>").
 */
package com.github.kr328.clash.common.util

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.github.kr328.clash.common.Global
import java.util.UUID
import kotlin.reflect.KClass

/** An explicit Intent for this class (an activity, service or receiver of the app). */
val KClass<*>.intent: Intent
    get() = Intent(Intent.ACTION_MAIN).setComponent(ComponentName(Global.application, this.java))

fun Intent.setUUID(uuid: UUID) {
    // Replaces any existing intent data with the opaque URI "uuid:<uuid>", which uuid reads
    // back.
    data = Uri.fromParts("uuid", uuid.toString(), null)
}

/**
 * Reads back the "uuid:<uuid>" data written by setUUID. It is null when data is absent, uses
 * another scheme or has no scheme-specific part. A malformed UUID makes UUID.fromString throw
 * IllegalArgumentException.
 */
val Intent.uuid: UUID?
    get() {
        val uri = this.data?.takeIf { it.scheme == "uuid" } ?: return null
        return uri.schemeSpecificPart?.let { UUID.fromString(it) }
    }
