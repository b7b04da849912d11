/*
 * Profile provider entry for the desync-only option, supplying its icon, name and summary from app
 * resources. Each getter looks its resource up through the stored Context at call time rather than
 * caching, so results follow the current resource configuration.
 */
package com.github.kr328.clash.design.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nemu.clashfest.clash.alpha.R;

public final class ProfileProvider$Desync extends ProfileProvider {
    /**
     * Every lookup goes through this Context, so it must stay usable for as long as the provider
     * is shown.
     */
    public final Context context;

    public ProfileProvider$Desync(Context context) {
        this.context = context;
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final Drawable getIcon() {
        return this.context.getDrawable(R.drawable.ic_baseline_bolt);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getName() {
        return this.context.getString(R.string.desync_only_title);
    }

    @Override // com.github.kr328.clash.design.model.ProfileProvider
    public final String getSummary() {
        return this.context.getString(R.string.desync_only_summary);
    }
}
