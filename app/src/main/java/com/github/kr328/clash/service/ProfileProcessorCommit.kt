/*
 * The last step of a fetch: the checked profile in the processing directory becomes the imported
 * profile. Its files replace imported/<uuid>, its row is written from the pending one, the pending
 * row and directory go, and it becomes active when no profile is. Its next update is scheduled,
 * what the subscription's saved headers say (usage, title, brand) is applied, and the app is
 * told; the service reloads the engine on that broadcast when this profile is running.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.Pending
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.service.util.processingDir
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.sync.withLock

object ProfileProcessorCommit {
    /** Commits [pending], whose checked files are in the processing directory. */
    suspend fun commit(context: Context, pending: Pending) {
        val uuid = pending.uuid
        val imported = ProfileProcessor.profileLock.withLock {
            val target = context.importedDir.resolve(uuid.toString())
            target.deleteRecursively()
            target.parentFile?.mkdirs()
            if (!context.processingDir.renameTo(target)) {
                context.processingDir.copyRecursively(target, true)
                context.processingDir.deleteRecursively()
            }

            val old = ImportedDao().queryByUUID(uuid)
            val imported = Imported(
                uuid = uuid,
                name = pending.name,
                type = pending.type,
                source = pending.source,
                interval = pending.interval,
                upload = pending.upload,
                download = pending.download,
                total = pending.total,
                expire = pending.expire,
                createdAt = old?.createdAt ?: pending.createdAt,
                profileOrder = pending.profileOrder,
                ageSecretKey = pending.ageSecretKey,
                desyncSettings = pending.desyncSettings,
            )
            if (old != null) ImportedDao().update(imported) else ImportedDao().insert(imported)

            PendingDao().remove(uuid)
            context.pendingDir.resolve(uuid.toString()).deleteRecursively()

            val store = ServiceStore(context)
            if (store.activeProfile == null) store.activeProfile = uuid
            imported
        }
        ProfileReceiver.scheduleNext(context, imported)
        SubscriptionHeaderSync.updateFlow(context, imported)
        context.sendProfileChanged(uuid)
    }
}
