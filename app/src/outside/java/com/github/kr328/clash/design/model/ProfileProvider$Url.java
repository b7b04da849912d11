/*
 * Profile provider entry for importing a profile from a URL. Icon, name and summary are each read
 * from resources through the constructor's Context.
 */
package com.github.kr328.clash.design.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nemu.clashfest.clash.alpha.R;

public final class ProfileProvider$Url extends ProfileProvider {
    /**
     * Kept for the provider's whole lifetime; each getter reads its resource again on every call
     * and nothing is cached.
     */
    public final Context context;

    public ProfileProvider$Url(Context context) {
        this.context = context;
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final Drawable getIcon() {
        return this.context.getDrawable(R.drawable.ic_baseline_cloud_download);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getName() {
        return this.context.getString(R.string.url);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getSummary() {
        return this.context.getString(R.string.import_from_url);
    }
}
