/*
 * Byte counts as the remote-control screen writes them (speeds, connection totals and
 * subscription usage): the app's traffic format.
 */
package com.github.kr328.clash.design.util

import com.github.kr328.clash.common.util.trafficString

/** This byte count as [trafficString] writes it. */
fun Long.toBytesString(): String = trafficString()
