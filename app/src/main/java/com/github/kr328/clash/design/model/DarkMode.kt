/*
 * The night-mode choice the user makes for the app's screens.
 */
package com.github.kr328.clash.design.model

enum class DarkMode {
    /** Follows the system setting. */
    Auto,

    /** Always light. */
    ForceLight,

    /** Always dark. */
    ForceDark,
}
