/*
 * The new-profile screen's provider list: one row per way to create a profile, with its icon,
 * name and summary. A tap picks the provider; a long press asks for its details, which only some
 * providers have.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.AdapterProfileProviderBinding
import com.github.kr328.clash.design.model.ProfileProvider
import com.nemu.clashfest.clash.alpha.R

class ProfileProviderAdapter(
    private val context: Context,
    /** Called with the provider tapped. */
    private val selected: (ProfileProvider) -> Unit,
    /** Called with the provider long-pressed; true when it handled the press. */
    private val detail: (ProfileProvider) -> Boolean,
) : RecyclerView.Adapter<ProfileProviderAdapter.Holder>() {
    /** One row's views. */
    class Holder(@JvmField val binding: AdapterProfileProviderBinding) : RecyclerView.ViewHolder(binding.root)

    /** The providers shown, in list order. */
    var providers: List<ProfileProvider> = emptyList()

    /** Picks [provider], as a tap on its row does. */
    fun select(provider: ProfileProvider) = selected(provider)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(AdapterProfileProviderBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val provider = providers[position]
        val root = holder.binding.root
        root.findViewById<ImageView>(R.id.provider_icon).setImageDrawable(provider.icon)
        root.findViewById<TextView>(R.id.provider_name).text = provider.name
        root.findViewById<TextView>(R.id.provider_summary).text = provider.summary
        root.setOnClickListener { select(provider) }
        root.setOnLongClickListener { detail(provider) }
    }

    override fun getItemCount(): Int {
        return providers.size
    }
}
