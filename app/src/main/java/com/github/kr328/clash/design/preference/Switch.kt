/*
 * A switch row on a preference screen, bound to a Boolean property: it shows the stored value and
 * writes each toggle back, then tells its listener.
 */
package com.github.kr328.clash.design.preference

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.github.kr328.clash.design.databinding.PreferenceSwitchBinding
import kotlinx.coroutines.launch
import kotlin.reflect.KMutableProperty0

/** The switch row over [binding]. */
class SwitchImpl(val binding: PreferenceSwitchBinding) : Preference {
    /** Called after a toggle was written. */
    var listener: OnChangedListener? = null

    /** The row's title. */
    var title: CharSequence
        get() = binding.titleView.text
        set(value) {
            binding.titleView.text = value
        }

    /** The row's summary; null hides it. */
    var summary: CharSequence?
        get() = binding.summaryView.text
        set(value) {
            binding.summaryView.text = value
            binding.summaryView.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    override val view: View
        get() = binding.root

    override fun setEnabled(enabled: Boolean) {
        // The whole row dims with the switch, as the clickable row does.
        view.isEnabled = enabled
        binding.switchView.isEnabled = enabled
        view.alpha = if (enabled) 1.0f else 0.33f
    }

    override fun setVisible(visible: Boolean) {
        setVisible(this, visible)
    }
}

/**
 * Adds a switch row bound to [value]. A null [icon] hides the icon view; a null [title] or
 * [summary] leaves it for [configure] to set. configure runs before the row is added and before
 * the coroutine that follows [value] is started.
 */
fun PreferenceScreen.switch(
    value: KMutableProperty0<Boolean>,
    @DrawableRes icon: Int? = null,
    @StringRes title: Int? = null,
    @StringRes summary: Int? = null,
    configure: SwitchImpl.() -> Unit = {},
): SwitchImpl {
    val binding = PreferenceSwitchBinding.inflate(LayoutInflater.from(context), root, false)
    val preference = SwitchImpl(binding)
    if (icon != null) {
        binding.iconImage.setImageDrawable(ContextCompat.getDrawable(context, icon))
    } else {
        binding.iconView.visibility = View.GONE
    }
    if (title != null) {
        preference.title = context.getString(title)
    }
    preference.summary = summary?.let { context.getString(it) }
    preference.configure()
    addElement(this, preference)
    launch {
        binding.switchView.isChecked = value.get()
        // A tap anywhere on the row toggles the switch.
        binding.root.setOnClickListener { binding.switchView.toggle() }
        binding.switchView.setOnCheckedChangeListener { _, checked ->
            value.set(checked)
            preference.listener?.onChanged()
        }
    }
    return preference
}
