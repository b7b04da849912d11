/*
 * Content provider authorities of the app.
 */
package com.github.kr328.clash.common.constants

object Authorities {
    /** The FileProvider that shares the app's files (profiles, logs) with other apps. */
    const val FILES_PROVIDER = "com.github.kr328.clash.files"
}
