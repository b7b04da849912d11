/*
 * Why a profile's config script could not be applied: it does not parse, it throws while running,
 * or it runs past its time limit.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ConfigScriptError {
    Syntax,
    Runtime,
    Timeout,
}
