/*
 * Wraps a single Setting as a response payload.
 */
package com.github.kr328.clash.companion.protocol

data class SettingResponse(val setting: Setting) {
    companion object
}
