/*
 * Holds one action's id and optional label, which ActionList writes out as JSON.
 */
package com.github.kr328.clash.companion.protocol

data class ActionInfo(val id: String, val label: String?)
