/*
 * The config script screen: the profile's name as title, a switch that turns the script on, the
 * script text and a status line, with buttons that ask the activity to save or test the script and
 * one that puts a starting template into the field. A script the operator locked is shown but
 * cannot be edited or saved.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import com.github.kr328.clash.design.databinding.DesignConfigScriptBinding
import com.nemu.clashfest.clash.alpha.R

class ConfigScriptDesign(context: Context) : Design<ConfigScriptDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    enum class Request {
        Save, Test, InsertTemplate
    }

    val binding = DesignConfigScriptBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.saveButton.setOnClickListener { clicked(Request.Save) }
        binding.testButton.setOnClickListener { clicked(Request.Test) }
        binding.insertTemplateButton.setOnClickListener { clicked(Request.InsertTemplate) }
    }

    /** Shows [title] at the top of the screen. */
    fun setTitle(title: CharSequence) {
        binding.screenTitle.text = title
    }

    /** Shows the stored [source] and [enabled] flag; when [locked], nothing can be changed. */
    fun setState(locked: Boolean, source: String, enabled: Boolean) {
        binding.scriptText.setText(source)
        binding.enabledSwitch.isChecked = enabled
        listOf(binding.scriptText, binding.enabledSwitch, binding.saveButton, binding.insertTemplateButton)
            .forEach { it.isEnabled = !locked }
        if (locked) showError(context.getString(R.string.config_script_locked))
    }

    /** Shows [message] as the status line, in the error colour. */
    fun showError(message: String) {
        showStatus(message, com.google.android.material.R.attr.colorError)
    }

    /** Shows [message] as the status line, in the primary colour. */
    fun showOk(message: String) {
        showStatus(message, com.google.android.material.R.attr.colorPrimary)
    }

    /** Hides the status line. */
    fun clearStatus() {
        binding.statusText.text = ""
        binding.statusText.isVisible = false
    }

    /** Puts [TEMPLATE] into the script field in place of what is there. */
    fun insertTemplate() {
        binding.scriptText.setText(TEMPLATE)
        binding.scriptText.setSelection(TEMPLATE.length)
    }

    private fun showStatus(message: String, colorAttr: Int) {
        val value = android.util.TypedValue()
        if (context.theme.resolveAttribute(colorAttr, value, true)) {
            binding.statusText.setTextColor(value.data)
        }
        binding.statusText.text = message
        binding.statusText.isVisible = true
    }

    companion object {
        /** The script a new one starts from: it returns the configuration unchanged. */
        const val TEMPLATE = "// Runs on the profile's configuration before it is loaded.\n" +
            "// Change config and return it.\n" +
            "function main(config, profileName) {\n" +
            "  return config;\n" +
            "}\n"
    }
}
