/*
 * Holds one fixed, ordered list of method key strings, built once when the class loads and shared
 * by every caller.
 */
package com.github.kr328.clash.design.model;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class DesyncDeviceMethods {
    public static final List<String> keys = CollectionsKt.listOf(new String[]{"ttl", "fake-tcp", "fake-udp", "disorder", "split-wait-sent", "oob", "auto-ttl-ipv4", "auto-ttl-ipv6"});
}
