/*
 * Lets non-suspending code run a suspend block, blocking the calling thread until it finishes or
 * throws.
 */
package com.github.kr328.clash.companion.agent

import kotlinx.coroutines.runBlocking

internal fun <T> blockingCall(block: suspend () -> T): T =
    runBlocking { block() }
