/*
 * A clickable row on a preference screen: title, optional icon and summary; the row's configure
 * block sets what a tap does.
 */
package com.github.kr328.clash.design.preference

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.github.kr328.clash.design.databinding.PreferenceClickableBinding

/**
 * Inflates a clickable row against the screen root without attaching it, then fills title, icon
 * and summary from resource ids. configure runs last so it can override those defaults, and the
 * row is then added to the screen. A null icon hides the icon view instead of leaving blank space,
 * and a null summary is cleared explicitly.
 */
inline fun PreferenceScreen.clickable(
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    @StringRes summary: Int? = null,
    configure: ClickablePreferenceRow.() -> Unit = {},
): ClickablePreferenceRow {
    val ctx = context
    val binding = PreferenceClickableBinding.inflate(LayoutInflater.from(ctx), root, false)

    return ClickablePreferenceRow(binding).apply {
        setTitle(ctx.getText(title))

        if (icon != null)
            setIcon(ctx.getDrawable(icon))
        else
            binding.iconView.visibility = View.GONE

        if (summary != null)
            setSummary(ctx.getText(summary))
        else
            setSummary(null)

        configure()
        addElement(this@clickable, this)
    }
}
