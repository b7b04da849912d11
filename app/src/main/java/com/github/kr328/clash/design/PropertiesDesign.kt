/*
 * The profile properties editor: the form of a profile's name, URL, update interval, user agent,
 * age secret key and update switches, a spinner while a commit runs, and actions that ask the
 * activity to commit the profile, browse its files or open the age key helper.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignPropertiesBinding
import com.github.kr328.clash.service.model.Profile

class PropertiesDesign(context: Context) : Design<PropertiesDesign.Request>(context) {
    /** What the editor's actions ask for. */
    sealed class Request {
        /** Save the edited profile. */
        object Commit : Request()

        /** Open the profile's files. */
        object BrowseFiles : Request()

        /** Open the age key helper. */
        object AgeKeyHelper : Request()
    }

    /** The editor's views; the activity fills the fields. */
    val binding = DesignPropertiesBinding.inflate(LayoutInflater.from(context))

    /** While true, edits of the fields are not written back into the profile (programmatic fills). */
    var suppressFieldSync = false

    /** The profile being edited. */
    val profile: Profile?
        get() = binding.profile

    /** Whether a commit is running (shows the spinner instead of the commit button). */
    var processing: Boolean
        get() = binding.processing
        set(value) {
            binding.processing = value
        }

    override val root: View
        get() = binding.root

    init {
        binding.self = this
    }

    /** Replaces the profile being edited with [profile]. */
    fun setProfile(profile: Profile) {
        binding.profile = profile
    }
}
