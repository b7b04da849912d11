/*
 * The new-profile screen: the list of ways to create a profile (a file, a URL, a QR code, desync
 * settings only, and apps that offer profiles). Picking one asks the activity to create the
 * profile, or to start the scanner for the QR way; a long press on another app's entry asks for
 * its details.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.NewProfileDesignCreate
import com.github.kr328.clash.NewProfileDesignDetail
import com.github.kr328.clash.design.adapter.ProfileProviderAdapter
import com.github.kr328.clash.design.databinding.DesignNewProfileBinding
import com.github.kr328.clash.design.model.ProfileProvider
import com.nemu.clashfest.clash.alpha.R

class NewProfileDesign(context: Context) : Design<NewProfileDesign.Request>(context) {
    /** What picking a provider asks for. */
    sealed class Request {
        /** Create a profile through [provider]. */
        data class Create(val provider: ProfileProvider) : Request()

        /** Scan a QR code for [provider]. */
        data class LaunchScanner(val provider: ProfileProvider) : Request()

        /** Open the details of the other app [provider]. */
        data class OpenDetail(val provider: ProfileProvider.External) : Request()
    }

    /** The screen's views. */
    val binding = DesignNewProfileBinding.inflate(LayoutInflater.from(context))

    private val adapter = ProfileProviderAdapter(context, NewProfileDesignCreate(this), NewProfileDesignDetail(this))

    override val root: View
        get() = binding.root

    init {
        root.findViewById<RecyclerView>(R.id.new_profile_providers).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NewProfileDesign.adapter
        }
    }

    /** Shows [providers] in the list. */
    @Suppress("NotifyDataSetChanged")
    fun patchProviders(providers: List<ProfileProvider>) {
        adapter.providers = providers
        adapter.notifyDataSetChanged()
    }
}
