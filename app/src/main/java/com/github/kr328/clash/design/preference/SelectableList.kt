/*
 * A row on a preference screen that picks one of several values: a tap lists the values' labels,
 * the chosen one is written to the bound property and shown as the row's summary.
 */
package com.github.kr328.clash.design.preference

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.github.kr328.clash.design.databinding.PreferenceClickableBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlin.reflect.KMutableProperty0

/** The list row; [delegate] is the clickable row it is shown as. */
class SelectableListImpl(val delegate: ClickablePreferenceRow) : Preference {
    /** Called after a choice was written. */
    var listener: OnChangedListener? = null

    /** The index of the chosen value; -1 when the stored value is none of the list's. */
    var selected: Int = -1

    override val view: View
        get() = delegate.view

    /** Replaces the row's summary; null hides it. */
    fun setSummary(summary: CharSequence?) {
        delegate.setSummary(summary)
    }

    override fun setEnabled(enabled: Boolean) {
        delegate.setEnabled(enabled)
    }

    override fun setVisible(visible: Boolean) {
        delegate.setVisible(visible)
    }
}

/**
 * Adds a row bound to [value] that offers [values], labelled by the index-paired [valuesText].
 * configure runs before the row is added; the stored value is read in the screen's scope.
 */
fun <T> PreferenceScreen.selectableList(
    value: KMutableProperty0<T>,
    values: Array<T>,
    valuesText: Array<Int>,
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    configure: SelectableListImpl.() -> Unit = {},
): SelectableListImpl {
    val binding = PreferenceClickableBinding.inflate(LayoutInflater.from(context), root, false)
    val row = ClickablePreferenceRow(binding)
    val impl = SelectableListImpl(row)
    row.setTitle(context.getText(title))
    if (icon != null) row.setIcon(context.getDrawable(icon)) else binding.iconView.visibility = View.GONE
    row.setSummary(null)
    impl.configure()
    addElement(this, impl)

    val labels = valuesText.map { context.getText(it) }.toTypedArray()
    launch {
        impl.selected = values.indexOf(value.get())
        impl.setSummary(labels.getOrNull(impl.selected))
        row.clicked {
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, impl.selected) { dialog, which ->
                    value.set(values[which])
                    impl.selected = which
                    impl.setSummary(labels[which])
                    dialog.dismiss()
                    impl.listener?.onChanged()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
    return impl
}
