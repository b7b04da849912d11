/*
 * Forwards bus changes into the channel, dropping those marked not to send; trySend never suspends
 * the bus caller.
 */
package com.github.kr328.clash

import com.github.kr328.clash.util.ChangeBus
import kotlinx.coroutines.channels.Channel

internal class DashboardChangeListener(
    private val channel: Channel<ChangeBus.Change>,
) : ChangeBus.Listener {
    override fun onChanged(change: ChangeBus.Change, shouldSend: Boolean) {
        if (!shouldSend) return
        channel.trySend(change)
    }
}
