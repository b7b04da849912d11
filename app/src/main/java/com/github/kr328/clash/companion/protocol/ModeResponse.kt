/*
 * Carries a single mode name as a plain data value.
 */
package com.github.kr328.clash.companion.protocol

data class ModeResponse(val mode: String)
