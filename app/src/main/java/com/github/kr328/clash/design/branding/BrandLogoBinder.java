/*
 * Binds a logo to an ImageView from a local file path, reusing drawables from a shared LRU cache
 * keyed by that path. A blank path, a path that isn't a regular file, a null decode or any thrown
 * error all clear the view, and only successful decodes are cached.
 */
package com.github.kr328.clash.design.branding;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

import kotlin.Result;
import kotlin.text.StringsKt;

/**
 * Loads downsampled logo bitmaps from files with a small LRU cache.
 */
public abstract class BrandLogoBinder {

    /**
     * LruCache's default sizeOf counts entries, so at most 8 drawables are kept, shared by every
     * call.
     */
    public static final LruCache<String, Drawable> cache =
        new LruCache<>(8);

    private static final int MAX_EDGE = 1024;

    public static void bind(final ImageView view, final String uri) {
        if (uri == null || StringsKt.isBlank(uri)) {
            view.setImageDrawable(null);
            return;
        }

        // A cache hit skips the file check, so a cached drawable is shown even if the file has
        // since been removed.
        Drawable cached = cache.get(uri);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }

        if (!new File(uri).isFile()) {
            view.setImageDrawable(null);
            return;
        }

        Object result;
        try {
            Bitmap bitmap = BrandLogoBitmap.decodeSampledBitmap(MAX_EDGE, uri);
            result = bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap);
        } catch (Throwable throwable) {
            result = new Result.Failure(throwable);
        }
        // A failure or a null bitmap both end here as null, and nothing is cached, so the next
        // bind retries the decode.
        BitmapDrawable drawable = result instanceof Result.Failure ? null : (BitmapDrawable) result;
        if (drawable == null) {
            view.setImageDrawable(null);
            return;
        }
        cache.put(uri, drawable);
        view.setImageDrawable(drawable);
    }
}
