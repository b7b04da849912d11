/*
 * A periodic tick channel bound to a coroutine scope, for select loops that refresh on a timer.
 */
package com.github.kr328.clash.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay

/**
 * Sends the current time every [period] milliseconds, the first one after one period. A tick that
 * is not received before the next one is replaced by it. It stops with the scope or when the
 * channel is cancelled.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun CoroutineScope.ticker(period: Long): ReceiveChannel<Long> = produce(capacity = Channel.CONFLATED) {
    while (true) {
        delay(period)
        send(System.currentTimeMillis())
    }
}
