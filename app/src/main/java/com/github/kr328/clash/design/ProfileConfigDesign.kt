/*
 * The profile configuration screen: the profile's name as title and its configuration text, or
 * an empty view when there is none, with buttons that ask the activity to copy the configuration
 * or export it to a file.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignProfileConfigBinding

class ProfileConfigDesign(context: Context) : Design<ProfileConfigDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    enum class Request {
        Copy, Export
    }

    private val binding = DesignProfileConfigBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.empty = true
    }

    /** Shows [title] at the top of the screen. */
    fun setTitle(title: CharSequence) {
        binding.screenTitle.text = title
    }

    /** Shows the configuration [config]; a blank one shows the empty view instead. */
    fun setConfig(config: String) {
        binding.configText.text = config
        binding.empty = config.isBlank()
    }
}
