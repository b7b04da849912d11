/*
 * Click handler for a brand link. Mode 0 opens the URL in an external viewer as a new task. Every
 * other mode passes the URL to the design's onOpenBrandUrl callback, if one is set.
 */
package com.github.kr328.clash.design

import android.content.Intent
import android.net.Uri
import android.view.View

class BrandUrlClickListener(
    private val design: MainDesign,
    private val url: String,
    private val classId: Int,
) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        when (classId) {
            0 -> {
                // Open the URL in an external app; failures are ignored.
                runCatching {
                    design.context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            // Mode 1 and all other values, negatives included, do the same thing, and nothing
            // happens when the callback is null.
            1 -> design.onOpenBrandUrl?.invoke(url)
            else -> design.onOpenBrandUrl?.invoke(url)
        }
    }
}
