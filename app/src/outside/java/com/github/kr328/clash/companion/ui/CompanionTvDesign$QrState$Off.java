/*
 * A QR state with no data. The three static fields are separate objects, so comparing them by
 * identity yields not-equal.
 */
package com.github.kr328.clash.companion.ui;

import kotlin.text.CharsKt;

public final class CompanionTvDesign$QrState$Off extends CharsKt {
    public static final CompanionTvDesign$QrState$Off EARLY_INSTANCE = new CompanionTvDesign$QrState$Off();
    public static final CompanionTvDesign$QrState$Off INSTANCE = new CompanionTvDesign$QrState$Off();
    public static final CompanionTvDesign$QrState$Off LATE_INSTANCE = new CompanionTvDesign$QrState$Off();
}
