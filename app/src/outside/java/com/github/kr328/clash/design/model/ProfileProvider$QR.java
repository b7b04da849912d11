/*
 * Profile provider entry for importing a profile by scanning a QR code. Icon, name and summary are
 * each read from resources through the constructor's Context.
 */
package com.github.kr328.clash.design.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nemu.clashfest.clash.alpha.R;

public final class ProfileProvider$QR extends ProfileProvider {
    /**
     * Kept for the provider's whole lifetime; every getter reads its resource again on each call
     * and nothing is cached.
     */
    public final Context context;

    public ProfileProvider$QR(Context context) {
        this.context = context;
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final Drawable getIcon() {
        return this.context.getDrawable(R.drawable.baseline_qr_code_scanner);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getName() {
        return this.context.getString(R.string.qr);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getSummary() {
        return this.context.getString(R.string.import_from_qr);
    }
}
