/*
 * Which apps the VPN carries: all of them, only the selected ones, or all but the selected ones.
 */
package com.github.kr328.clash.service.model

enum class AccessControlMode {
    AcceptAll,
    AcceptSelected,
    DenySelected,
}
