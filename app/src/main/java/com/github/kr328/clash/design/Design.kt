/*
 * The base of every screen's design: it holds the themed context, the window insets the screen
 * pads itself with ([surface]), the channel its views send requests through ([requests]) and its
 * root view, and shows short messages at the bottom of the screen. A design is a coroutine scope
 * of its own on the main thread; cancelling it stops the work it started.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.ui.ToastDuration
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

abstract class Design<R>(
    /** The (themed) context the design's views were inflated with. */
    @JvmField val context: Context,
) : CoroutineScope {
    /** The scope the design's work runs in, on the main thread. */
    @JvmField
    val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /** The window insets the design's layout pads itself with; the activity keeps it current. */
    @JvmField
    val surface = Surface()

    /** What the user asked for on this screen; the activity reads it. */
    @JvmField
    val requests: Channel<R> = Channel(Channel.UNLIMITED)

    /** The design's root view, which the activity shows. */
    abstract val root: View

    /** Sends [request] from a view's click. */
    fun clicked(request: R) {
        requests.trySend(request)
    }

    /** Shows the text of [resId] for [duration]; [configure] may add an action. */
    suspend fun showToast(
        resId: Int,
        duration: ToastDuration,
        configure: Snackbar.() -> Unit = {},
    ) {
        showToast(context.getString(resId), duration, configure)
    }

    /** Shows [message] for [duration]; [configure] may add an action. */
    suspend fun showToast(
        message: CharSequence,
        duration: ToastDuration,
        configure: Snackbar.() -> Unit = {},
    ) {
        withContext(Dispatchers.Main) {
            Snackbar.make(root, message, duration.length).apply(configure).show()
        }
    }
}
