/*
 * Where the service keeps profiles (imported, pending, and the one being processed) and how it
 * tells the app about changes: broadcasts that only this app's own receivers get.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import java.io.File
import java.util.UUID

/** Committed profiles, one directory per profile UUID. */
val Context.importedDir: File
    get() = filesDir.resolve("imported")

/** Profiles being created or edited, one directory per profile UUID. */
val Context.pendingDir: File
    get() = filesDir.resolve("pending")

/** The working directory of the profile being fetched and checked. */
val Context.processingDir: File
    get() = cacheDir.resolve("processing")

/** A new random profile UUID. */
fun generateProfileUUID(): UUID = UUID.randomUUID()

/**
 * The newest modification time of [dir] and everything below it, or null when it does not
 * exist.
 */
fun getDirectoryLastModified(dir: File): Long? {
    if (!dir.exists()) return null
    return dir.walkTopDown().maxOf { it.lastModified() }
}

/**
 * Sends [intent] to this app's own receivers only: the package is set and receivers must hold
 * RECEIVE_SELF_BROADCASTS.
 */
fun Context.sendBroadcastSelf(intent: Intent) {
    sendBroadcast(intent.setPackage(packageName), Permissions.RECEIVE_SELF_BROADCASTS)
}

/** Tells the app that profile [uuid] changed (extra "uuid"). */
fun Context.sendProfileChanged(uuid: UUID) {
    sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_CHANGED).putExtra("uuid", uuid.toString()))
}

/** Tells the app that connections were closed or changed. */
fun Context.sendConnectionsChanged() {
    sendBroadcastSelf(Intent(Intents.ACTION_CONNECTIONS_CHANGED))
}
