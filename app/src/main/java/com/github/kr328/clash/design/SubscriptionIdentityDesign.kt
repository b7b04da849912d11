/*
 * The subscription identity screen: the device's hardware id, the URL schemes the app answers and
 * the hardware id diagnostics, each with a copy action, plus a link to the operator API
 * description. A tap sends its request to the activity, which does the copying or opening.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSubscriptionIdentityBinding

class SubscriptionIdentityDesign(context: Context) : Design<SubscriptionIdentityDesign.Request>(context) {
    /** What the screen's actions ask for. */
    sealed class Request {
        /** Copy the hardware id. */
        object CopyHwid : Request()

        /** Copy the list of URL schemes. */
        object CopySchemes : Request()

        /** Copy the hardware id diagnostics. */
        object CopyHwidDiagnostics : Request()

        /** Open [url] (the operator API description). */
        data class OpenUrl(val url: String) : Request()
    }

    /** The screen's views; the activity writes the texts. */
    val binding = DesignSubscriptionIdentityBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.self = this
    }
}
