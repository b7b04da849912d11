/*
 * The operator panel's link rail: a titled group of buttons, one per brand link, each opening its
 * address through the design's brand link handler.
 */
package com.github.kr328.clash.design

import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.button.MaterialButton

/**
 * Adds to [container] the group [title] followed by a button for each of [links]; a group without
 * links adds nothing.
 */
internal fun MainDesign.addOperatorGroup(container: LinearLayout, @StringRes title: Int, links: List<OperatorLink>) {
    if (links.isEmpty()) return
    val ctx = container.context

    container.addView(TextView(ctx).apply { setText(title) })
    for (link in links) {
        container.addView(MaterialButton(ctx).apply {
            setText(link.labelRes)
            setIconResource(link.iconRes)
            // The handler is read on tap, so a later one set on the design is used.
            setOnClickListener(BrandUrlClickListener(this@addOperatorGroup, link.url, 1))
        })
    }
}
