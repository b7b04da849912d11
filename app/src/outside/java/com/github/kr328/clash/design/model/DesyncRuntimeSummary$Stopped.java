/*
 * Stopped runtime summary with no fields of its own, exposed as two separate static instances,
 * INSTANCE and ALTERNATE, each built with the same constructor argument.
 */
package com.github.kr328.clash.design.model;

import kotlin.text.RegexKt;

public final class DesyncRuntimeSummary$Stopped extends RegexKt {
    public static final DesyncRuntimeSummary$Stopped ALTERNATE = new DesyncRuntimeSummary$Stopped(16);
    public static final DesyncRuntimeSummary$Stopped INSTANCE;

    static {
        DesyncRuntimeSummary$Stopped desyncRuntimeStopped = new DesyncRuntimeSummary$Stopped(16);
        INSTANCE = desyncRuntimeStopped;
    }

    public DesyncRuntimeSummary$Stopped(int kind) {
        super(kind);
    }
}
