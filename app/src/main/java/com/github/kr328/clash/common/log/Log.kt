/*
 * Wraps android.util.Log under one tag; debug and info lines are dropped unless the build is debug
 * or its version name ends in .beta, while warnings and errors always log.
 */
package com.github.kr328.clash.common.log

import com.github.kr328.clash.common.BuildConfig

object Log {
    private const val TAG = "ClashFest"
    private val debugLoggingEnabled: Boolean by lazy {
        @Suppress("DEPRECATION")
        BuildConfig.DEBUG || BuildConfig.VERSION_NAME.endsWith(".beta")
    }

    /**
     * Returns Unit when dropped, so the result is typed Any.
     */
    fun d(message: String, tr: Throwable? = null): Any =
        if (debugLoggingEnabled) android.util.Log.d(TAG, message, tr) else Unit

    fun w(message: String, tr: Throwable? = null) =
        android.util.Log.w(TAG, message, tr)

    fun e(message: String, tr: Throwable) =
        android.util.Log.e(TAG, message, tr)

    fun i(message: String, tr: Throwable? = null) =
        if (debugLoggingEnabled) android.util.Log.i(TAG, message, tr) else Unit
}
