/*
 * Shows a failure to the user as a design's message.
 */
package com.github.kr328.clash.design.util

import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.ui.ToastDuration

/** Shows the message of [exception] (or its type when it has none) for a long while. */
suspend fun Design<*>.showExceptionToast(exception: Throwable) {
    showExceptionToast(exception.message ?: exception.javaClass.simpleName)
}

/** Shows the failure [message] for a long while. */
suspend fun Design<*>.showExceptionToast(message: CharSequence) {
    showToast(message, ToastDuration.Long)
}
