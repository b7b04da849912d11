/*
 * Updates URL profiles on their interval: an alarm per imported profile fires this receiver in the
 * service process, which fetches the profile again and commits it (the commit schedules the next
 * alarm). The app is told whether the update completed or failed; a failed update is logged and
 * tried again one interval later.
 */
package com.github.kr328.clash.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.sendProfileUpdateCompleted
import com.github.kr328.clash.service.util.sendProfileUpdateFailed
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ProfileReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_UPDATE_PROFILE) return
        val uuid = intent.data?.schemeSpecificPart?.let { runCatching { UUID.fromString(it) }.getOrNull() } ?: return
        Database.init(context)
        val result = goAsync()
        scope.launch {
            try {
                ProfileProcessor.stageUpdate(context, uuid)
                applyProfile(context, null, uuid)
                context.sendProfileUpdateCompleted(uuid)
            } catch (e: Exception) {
                Log.w("Update of profile $uuid failed", e)
                context.sendProfileUpdateFailed(uuid, e.message)
                runCatching { ImportedDao().queryByUUID(uuid)?.let { scheduleNext(context, it) } }
            } finally {
                result.finish()
            }
        }
    }

    companion object {
        private const val ACTION_UPDATE_PROFILE = "com.github.kr328.clash.service.action.UPDATE_PROFILE"

        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** The alarm intent that updates [imported]; one per profile. */
        fun pendingIntentOf(context: Context, imported: Imported): PendingIntent {
            val intent = Intent(ACTION_UPDATE_PROFILE)
                .setClass(context, ProfileReceiver::class.java)
                .setData(Uri.fromParts("uuid", imported.uuid.toString(), null))
            return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        /**
         * Sets the alarm that updates [imported] one interval from now; a profile that is not a URL
         * profile or has no interval gets none (and loses the one it had).
         */
        fun scheduleNext(context: Context, imported: Imported) {
            val alarm = context.getSystemService(AlarmManager::class.java) ?: return
            val intent = pendingIntentOf(context, imported)
            if (imported.type != Profile.Type.Url || imported.interval <= 0) {
                alarm.cancel(intent)
                return
            }
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + imported.interval, intent)
        }
    }
}
