/*
 * Whether REALITY connections offer the ML-KEM key exchange: left to the engine, always, or never.
 */
package com.github.kr328.clash.core.model

enum class RealityMlkemPolicy {
    Auto,
    On,
    Off,
}
