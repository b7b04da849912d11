/*
 * Applies a pending profile by staging it in the processing directory, fetching and validating it
 * there, and committing the result. The outer process lock is held for the whole run, while the
 * profile lock is held only while the pending row is read and its directory is copied. Desync
 * settings are written and the committed config is compared before the fetch, because the fetch
 * overwrites config.yaml. After a successful fetch the config is sanitized and hardened, copied to
 * subscription.yaml, the user layer may be trimmed, and then the commit runs without cancellation.
 */
package com.github.kr328.clash.service

import android.content.Context

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.SubscriptionRequestHeaders
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.service.data.Pending
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.model.Profile.Type
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.ConfigComposer
import com.github.kr328.clash.service.util.FetchHeadersFile
import com.github.kr328.clash.service.util.FetchErrorClassifier
import com.github.kr328.clash.service.util.GeoUrlSanitizer
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.YamlHardener
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.service.util.processingDir

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun applyProfile(context: Context, initialCallback: IFetchObserver?, uuid: UUID) {
    ProfileProcessor.processLock.withLock {
        lateinit var pending: Pending
        ProfileProcessor.profileLock.withLock {
            // A UUID with no pending row stops the apply here, before any directory is touched.
            val queried = PendingDao().queryByUUID(uuid)
            if (queried == null) {
                throw IllegalArgumentException("profile $uuid not found")
            }
            pending = queried
            ProfileProcessor.enforceFieldValid(queried)
            // Emptying the directory first keeps files from an earlier run out of this one, and
            // keeps the non-overwriting copy below from hitting existing files.
            context.processingDir.deleteRecursively()
            context.processingDir.mkdirs()
            context.pendingDir.resolve(pending.uuid.toString()).copyRecursively(
                context.processingDir,
                false
            )
        }

        // Write the desync settings into the processing dir before fetching, if the profile has any.
        val desyncYaml = pending.desyncSettings
        val profileUuid = pending.uuid

        if (desyncYaml != null) {
            ConfigComposer.writeTo(context.processingDir, desyncYaml)
        }

        // Compare the committed config with the pending copy before the fetch overwrites it.
        // Only for File profiles without desync settings.
        val subscriptionChanged = run {
            // A Url profile, or a File profile with desync settings, always yields false here, so
            // only plain File profiles reach the byte comparison.
            if (desyncYaml != null || pending.type != Type.File) {
                false
            } else {
                val committed = File(context.importedDir, "$profileUuid/config.yaml")
                val processing = File(context.processingDir, "config.yaml")
                // A length mismatch short-circuits, so both files are read in full only when their
                // sizes are equal.
                committed.isFile && processing.isFile &&
                    (committed.length() != processing.length() ||
                        !committed.readBytes().contentEquals(processing.readBytes()))
            }
        }

        // Every profile type other than File is fetched from its source.
        val forceFetch = pending.type != Type.File

        var callback = initialCallback

        val userAgent = getUserAgent(context, profileUuid)
        val behavior = isStrictUserAgent(context, profileUuid)
        // Per-profile provider-secret key; empty/blank clears it.
        val k = pending.ageSecretKey
        // A null, empty or blank key such as " " is passed as null, which clears it. It is set
        // before fetching so both fetch attempts below see it.
        Bridge.nativeSetAgeSecretKey(if (k.isNullOrBlank()) null else k)

        try {
            // Status updates go through the callback, and await suspends until fetching and
            // validation finish or throw.
            Clash.fetchAndValid(
                context.processingDir,
                pending.source,
                forceFetch,
                ServiceStore(context).subscriptionUpdateViaProxy(profileUuid),
                SubscriptionRequestHeaders.toNativeFetchJson(context, userAgent),
            ) {
                callback?.updateStatus(it)
            }.await()
        } catch (exception: Exception) {
            // With a custom, non-strict User-Agent, retry once with the default one.
            if (userAgent.isNullOrBlank() || behavior) {
                // With no custom User-Agent, or a strict one, the first failure is classified
                // against the processing directory and rethrown, so no retry happens.
                throw FetchErrorClassifier.clarify(context.processingDir, exception)
            }
            Log.w("Subscription fetch failed with custom User-Agent, retrying default core User-Agent", exception)
            // The retry sends the default User-Agent. A failure here is outside the try, so it
            // propagates as thrown, without classification.
            Clash.fetchAndValid(
                context.processingDir,
                pending.source,
                forceFetch,
                ServiceStore(context).subscriptionUpdateViaProxy(pending.uuid),
                SubscriptionRequestHeaders.toNativeFetchJson(context, null),
            ) {
                callback?.updateStatus(it)
            }.await()
        }

        // The engine keeps only the body, so the service records a URL subscription's response
        // headers itself (usage, title, brand, settings) for SubscriptionHeaderSync after the
        // commit; a failed request leaves the import as it is.
        if (pending.type == Type.Url) {
            withContext(Dispatchers.IO) {
                runCatching { FetchHeadersFile.fetch(context, pending.source, userAgent)?.writeTo(context.processingDir) }
                    .onFailure { Log.w("Subscription headers not recorded", it) }
            }
        }

        // Sanitizing runs before hardening, and both change files only after a fetch has
        // succeeded.
        GeoUrlSanitizer.sanitizeProfile(context.processingDir)

        YamlHardener.hardenProfile(context.processingDir, ServiceStore(context).proxyHardeningMode)

        run {
            // Keep a copy of the fetched config as subscription.yaml; failures here are ignored.
            try {
                // The copy holds the config after sanitizing and hardening, since it is taken
                // after both steps.
                val config = File(context.processingDir, "config.yaml")
                if (config.isFile) {
                    File(context.processingDir, "subscription.yaml")
                        .writeText(config.readText())
                }
            } catch (e: Throwable) {
            }
            // When the config was changed by hand, keep only script and desync in the user layer.
            if (subscriptionChanged) {
                val cur = UserLayerStore.loadAt(context.processingDir)
                // For example, a layer holding a script plus other fields is saved back with only
                // its script and desync. A layer with nothing besides those two is left unchanged.
                if (!cur.copy(script = null, desync = null).isEmpty()) {
                    UserLayerStore.saveAt(context.processingDir, UserLayer(script = cur.script, desync = cur.desync))
                    Log.i("Hand-edited config for ${pending.uuid}: in-app layer content folded into the base")
                }
            }
        }

        // NonCancellable lets the commit finish even if the caller's coroutine is cancelled
        // midway.
        withContext(NonCancellable) {
            ProfileProcessorCommit.commit(context, pending)
        }
    }
}
