/*
 * The access-control app list: one row per app with its icon, label, package name and a check
 * box. A tap on a row adds the app's package to [selected] or removes it, and the box follows.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.AdapterAppBinding
import com.github.kr328.clash.design.model.AppInfo

class AppAdapter(
    private val context: Context,
    /** The selected package names; the activity shares this set and stores it. */
    @JvmField val selected: MutableSet<String>,
) : RecyclerView.Adapter<AppAdapter.Holder>() {
    /** One row's views. */
    class Holder(@JvmField val binding: AdapterAppBinding) : RecyclerView.ViewHolder(binding.root)

    /** The apps shown, in list order. */
    var apps: List<AppInfo> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(AdapterAppBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val current = apps[position]
        val binding = holder.binding

        binding.app = current
        binding.selected = current.packageName in selected
        binding.root.setOnClickListener {
            // The row's current flag decides the direction, which keeps the selected set and the
            // check box in step.
            if (binding.mSelected) {
                selected.remove(current.packageName)
                binding.selected = false
            } else {
                selected.add(current.packageName)
                binding.selected = true
            }
        }
    }

    override fun getItemCount(): Int {
        return apps.size
    }
}
