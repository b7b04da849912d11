/*
 * Decodes a brand logo file downsampled so that neither edge is much larger than asked, keeping
 * large logos from filling memory.
 */
@file:JvmName("BrandLogoBitmap")

package com.github.kr328.clash.design.branding

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * The bitmap of the image file at [path], sampled down by powers of two while both edges stay at
 * least [maxEdge]; null when the file is no decodable image.
 */
fun decodeSampledBitmap(maxEdge: Int, path: String): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

    var sample = 1
    while (bounds.outWidth / (sample * 2) >= maxEdge && bounds.outHeight / (sample * 2) >= maxEdge) {
        sample *= 2
    }
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
}
