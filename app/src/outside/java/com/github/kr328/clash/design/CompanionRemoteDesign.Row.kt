package com.github.kr328.clash.design

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isVisible

import com.google.android.material.materialswitch.MaterialSwitch
import com.nemu.clashfest.clash.alpha.R

/** One row of a list: title, optional subtitle, value, check mark, switch
 *  and up to two action buttons.
 *
 *  The action buttons' visibility is only set through [action]. */
internal class Row(val root: View) {
    val title: TextView = root.findViewById(R.id.remote_row_title)
    val subtitleView: TextView = root.findViewById(R.id.remote_row_subtitle)
    val value: TextView = root.findViewById(R.id.remote_row_value)
    val check: View = root.findViewById(R.id.remote_row_check)
    val switch: MaterialSwitch = root.findViewById(R.id.remote_row_switch)
    val action1: ImageButton = root.findViewById(R.id.remote_row_action1)
    val action2: ImageButton = root.findViewById(R.id.remote_row_action2)

    /** The second line is hidden when there is nothing to show. */
    fun subtitle(text: String?) {
        // The text is always set, so stale text never lingers in a hidden line.
        val line = text.orEmpty()
        subtitleView.text = line
        // A blank but non-null subtitle is set yet hidden.
        subtitleView.isVisible = !text.isNullOrBlank()
    }

    companion object {
        /**
         * A null icon hides the button and leaves its old listener and image in place.
         */
        fun action(button: ImageButton, icon: Int?, description: Int, onClick: () -> Unit) {
            if (icon == null) {
                button.isVisible = false
                return
            }

            button.isVisible = true
            button.setImageResource(icon)
            // The description is a string resource id, resolved against the button's context.
            button.contentDescription = button.context.getString(description)
            button.setOnClickListener { onClick() }
        }
    }
}
