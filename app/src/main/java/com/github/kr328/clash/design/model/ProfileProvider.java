/*
 * A way to create a new profile, as the new-profile screen lists it: an icon, a name and a
 * summary. The built-in ways (a file, a URL, a QR code, desync settings only) read theirs from
 * resources; an External one is another app that offers profiles.
 */
package com.github.kr328.clash.design.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.nemu.clashfest.clash.alpha.R;

public abstract class ProfileProvider {
    /** The icon shown in the provider list. */
    public abstract Drawable getIcon();

    /** The provider's name. */
    public abstract String getName();

    /** One line on what the provider imports. */
    public abstract String getSummary();

    /**
     * Profile provider entry for importing a profile from a file. Its icon, name and summary all come
     * from resources read through the Context given to the constructor.
     */
    public static final class File extends ProfileProvider {
        /**
         * Kept for the provider's whole lifetime; each getter reads its resource again on every call
         * and nothing is cached.
         */
        public final Context context;

        public File(Context context) {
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

    /**
     * Profile provider entry for importing a profile from a URL. Icon, name and summary are each read
     * from resources through the constructor's Context.
     */
    public static final class Url extends ProfileProvider {
        /**
         * Kept for the provider's whole lifetime; each getter reads its resource again on every call
         * and nothing is cached.
         */
        public final Context context;

        public Url(Context context) {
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

    /**
     * Profile provider entry for importing a profile by scanning a QR code. Icon, name and summary are
     * each read from resources through the constructor's Context.
     */
    public static final class QR extends ProfileProvider {
        /**
         * Kept for the provider's whole lifetime; every getter reads its resource again on each call
         * and nothing is cached.
         */
        public final Context context;

        public QR(Context context) {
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

    /**
     * Profile provider entry for the desync-only option, supplying its icon, name and summary from app
     * resources. Each getter looks its resource up through the stored Context at call time rather than
     * caching, so results follow the current resource configuration.
     */
    public static final class Desync extends ProfileProvider {
        /**
         * Every lookup goes through this Context, so it must stay usable for as long as the provider
         * is shown.
         */
        public final Context context;

        public Desync(Context context) {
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

    /**
     * Another app that offers profiles: its label, description and icon, and the intent that
     * opens it to pick a profile.
     */
    public static final class External extends ProfileProvider {
        /** Starts the other app's profile screen. */
        public final Intent intent;
        private final String name;
        private final String summary;
        private final Drawable icon;

        public External(Intent intent, String name, String summary, Drawable icon) {
            this.intent = intent;
            this.name = name;
            this.summary = summary;
            this.icon = icon;
        }

        @Override // com.github.kr328.clash.design.model.ProfileProvider
        public final Drawable getIcon() {
            return this.icon;
        }

        @Override // com.github.kr328.clash.design.model.ProfileProvider
        public final String getName() {
            return this.name;
        }

        @Override // com.github.kr328.clash.design.model.ProfileProvider
        public final String getSummary() {
            return this.summary;
        }
    }
}
