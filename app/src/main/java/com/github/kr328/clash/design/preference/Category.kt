/*
 * A category heading on a preference screen.
 */
package com.github.kr328.clash.design.preference

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.github.kr328.clash.design.databinding.PreferenceCategoryBinding

/** Adds a heading with the text of [titleRes]. */
fun PreferenceScreen.category(@StringRes titleRes: Int) {
    val inflater = LayoutInflater.from(context)
    val binding = PreferenceCategoryBinding.inflate(inflater, root, false)
    binding.textView.text = context.getString(titleRes)
    // Width fills the parent (-1) and height wraps content (-2); the view is inflated
    // unattached and added here.
    root.addView(binding.root, LinearLayout.LayoutParams(-1, -2))
}
