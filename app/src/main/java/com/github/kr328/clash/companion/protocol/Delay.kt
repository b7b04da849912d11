/*
 * Pairs a name with its delay value, which DelayResponse writes as JSON.
 */
package com.github.kr328.clash.companion.protocol

data class Delay(val name: String, val delay: Int)
