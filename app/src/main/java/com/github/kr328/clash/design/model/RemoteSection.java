/*
 * Lists the remote sections; declaration order fixes each constant's ordinal and the order
 * values() returns.
 */
package com.github.kr328.clash.design.model;

public enum RemoteSection {
    Profiles,
    Connections,
    Providers,
    Settings,
    Actions
}
