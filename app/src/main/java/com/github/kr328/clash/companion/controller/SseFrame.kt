/*
 * Pairs an event type string with its data string.
 */
package com.github.kr328.clash.companion.controller

data class SseFrame(val type: String, val data: String)
