/*
 * A QR state that carries the rendered QR bitmap together with the address text.
 */
package com.github.kr328.clash.companion.ui;

import android.graphics.Bitmap;

import kotlin.text.CharsKt;

public final class CompanionTvDesign$QrState$Ready extends CharsKt {
    public final Bitmap qr;
    public final String address;

    public CompanionTvDesign$QrState$Ready(Bitmap qr, String address) {
        this.qr = qr;
        this.address = address;
    }
}
