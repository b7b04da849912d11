/*
 * Profile provider entry for importing a profile from a file. Its icon, name and summary all come
 * from resources read through the Context given to the constructor.
 */
package com.github.kr328.clash.design.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nemu.clashfest.clash.alpha.R;

public final class ProfileProvider$File extends ProfileProvider {
    /**
     * Kept for the provider's whole lifetime; each getter reads its resource again on every call
     * and nothing is cached.
     */
    public final Context context;

    public ProfileProvider$File(Context context) {
        this.context = context;
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final Drawable getIcon() {
        return this.context.getDrawable(R.drawable.ic_baseline_attach_file);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getName() {
        return this.context.getString(R.string.file);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getSummary() {
        return this.context.getString(R.string.import_from_file);
    }
}
