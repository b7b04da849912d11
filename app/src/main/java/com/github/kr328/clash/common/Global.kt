/*
 * Process-wide holder of the Application (set by MainApplication before onCreate) and a coroutine
 * scope that outlives every activity and service, for work started from anywhere in the process.
 */
package com.github.kr328.clash.common

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object Global : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /** The Application of this process; set once by the Application itself in attachBaseContext. */
    lateinit var application_: Application

    /** The Application of this process, for code that has no Context of its own. */
    val application: Application
        get() = application_
}
