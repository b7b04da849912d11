/*
 * A tips card on a preference screen: a text given as HTML.
 */
package com.github.kr328.clash.design.preference

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.github.kr328.clash.design.databinding.PreferenceTipsBinding

/**
 * Renders the string resource as HTML, in compact mode on N and later, and appends it at full
 * width with wrapped height. Inflating against the screen root with attachToRoot false resolves
 * parent-dependent attributes without adding the view twice.
 */
inline fun PreferenceScreen.tips(
    @StringRes tips: Int,
) {
    root.addView(
        PreferenceTipsBinding.inflate(
            LayoutInflater.from(context),
            root,
            false,
        ).apply {
            val html = context.getString(tips)
            this.tips.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(html)
                }
        }.root,
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ),
    )
}
