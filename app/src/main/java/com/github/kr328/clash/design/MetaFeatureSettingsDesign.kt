/*
 * The meta feature settings screen: a header, a content frame the screen's preferences go into,
 * and a clear button that asks the activity to reset the configuration override.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBinding

class MetaFeatureSettingsDesign(context: Context) : Design<MetaFeatureSettingsDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    enum class Request {
        ResetOverride
    }

    /** The screen's views; the activity fills [DesignSettingsMetaFeatureBinding.content]. */
    val binding = DesignSettingsMetaFeatureBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.self = this
    }
}
