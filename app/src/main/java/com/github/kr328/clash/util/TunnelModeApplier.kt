/*
 * Switches the engine's tunnel mode (rule, global, direct) through the session override and keeps
 * the GLOBAL proxy group pointing at one of its proxies.
 */
package com.github.kr328.clash.util

import android.content.Context
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.model.TunnelState
import kotlinx.coroutines.delay

/**
 * Utility to apply tunnel mode changes and keep the GLOBAL proxy group
 * pointing at a usable selection.
 */
object TunnelModeApplier {
    private const val GLOBAL_GROUP = "GLOBAL"

    /**
     * Apply a tunnel mode change to the session override.
     * Sequence:
     * 1. If switching to GLOBAL: ensure the GLOBAL group has a selection
     * 2. Apply configuration override
     * 3. Verify change was applied
     *
     * @param context context used to reach the clash service
     * @param mode Target tunnel mode
     * @param source Caller description used in log messages
     * @param notify Whether to broadcast the mode change on [ChangeBus]
     * @return true if the service reports the target mode afterwards, false otherwise
     */
    suspend fun apply(
        context: Context,
        mode: TunnelState.Mode,
        source: String,
        notify: Boolean
    ): Boolean {
        // Any failure in the three steps is logged with the caller's source and reported as false
        // rather than thrown.
        return try {
            // Step 1: make sure GLOBAL has a selection before switching to it
            if (mode == TunnelState.Mode.Global) {
                // Runs before the override so the tunnel never enters global mode with GLOBAL
                // pointing at nothing.
                ensureGlobalSelectionSafe()
            }

            // Step 2: Apply mode override via ConfigurationOverride
            patchSessionMode(context, mode)

            // Step 3: Verify mode was applied
            val applied = withClash(block = AppliedModeQuery)

            // The change is broadcast even when the reported mode differs from the target, so
            // listeners refresh to whatever mode is now active.
            if (notify) {
                ChangeBus.emit(ChangeBus.Change.Mode)
            }

            // The result is true only if the service reports the requested mode; a silently
            // ignored override yields false.
            applied == mode
        } catch (e: Exception) {
            Log.w("Failed to apply tunnel mode $mode ($source): ${e.message}")
            false
        }
    }

    /**
     * Query current tunnel mode by reading from tunnel state.
     * Returns null on failure.
     */
    suspend fun current(context: Context, logFailure: Boolean): TunnelState.Mode? {
        return try {
            withClash(block = CurrentModeQuery)
        } catch (e: Exception) {
            if (logFailure) {
                Log.w("Failed to query tunnel mode: ${e.message}")
            }
            null
        }
    }

    /**
     * Make sure the GLOBAL group selects one of its proxies; selects the first one otherwise.
     */
    suspend fun ensureGlobalSelectionSafe(): Boolean {
        return try {
            val global = withClash(block = GlobalProxyGroup)

            // A selection counts only if it names a proxy still in the group; a stale name left
            // from an earlier config is replaced.
            if (global.now.isNotBlank() && global.proxies.any { it.name == global.now }) {
                return true
            }

            // GLOBAL has no valid selection, select the first proxy as default
            val firstUsable = global.proxies.firstOrNull()?.name ?: return false

            withClash(block = patchGlobalSelector(firstUsable))
        } catch (e: Exception) {
            Log.w("Failed to ensure GLOBAL selection: ${e.message}")
            false
        }
    }

    /**
     * Wait until the GLOBAL group is available, then fix its selection if the
     * tunnel is in global mode. Retries up to [attempts] times, [delayMillis] apart.
     */
    suspend fun ensureGlobalSelectionSafeWithRetry(
        context: Context,
        attempts: Int,
        delayMillis: Long
    ): Boolean {
        for (attempt in 0 until attempts) {
            val done = try {
                val hasGlobal = withClash(block = HasGlobalGroup)

                if (!hasGlobal) {
                    false
                } else {
                    val mode = withClash(block = RetryModeQuery)

                    if (mode == TunnelState.Mode.Global) {
                        ensureGlobalSelectionSafe()
                    }

                    // Once GLOBAL exists the check is finished whatever the mode, so non-global
                    // modes stop retrying at once.
                    true
                }
            } catch (e: Exception) {
                Log.w("GLOBAL selection check failed: ${e.message}")
                false
            }

            if (done) {
                return true
            }

            // No delay after the last attempt; with attempts of zero or less, nothing is queried
            // and false is returned.
            if (attempt < attempts - 1) {
                delay(delayMillis)
            }
        }

        return false
    }

    /**
     * Write [mode] into the session override slot.
     */
    suspend fun patchSessionMode(context: Context, mode: TunnelState.Mode) {
        // Reading the current override first preserves its other fields, so only the mode
        // changes.
        withClash(block = com.github.kr328.clash.util.patchSessionMode(mode))
    }
}
