/*
 * The merged proxy-provider group screen: the provider keys of the profile with their titles, the
 * merged groups it already has (each removable), and buttons to add a merged group, refresh and go
 * back, which go to the activity.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.nemu.clashfest.clash.alpha.R

class ProxyProviderMergedGroupDesign(context: Context) : Design<ProxyProviderMergedGroupDesign.Request>(context) {
    /** What the screen asks for. */
    sealed class Request {
        /** Add a merged select group over the providers. */
        object SaveGroup : Request()

        /** Close the screen. */
        object Back : Request()

        /** Read the providers and groups again. */
        object Refresh : Request()

        /** Remove the merged group [name]. */
        data class RemoveMergedGroup(val name: String) : Request()
    }

    /** The screen's root view. */
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.design_proxy_provider_merged_group, null, false)

    override val root: View
        get() = rootView

    /** The provider keys, one `key — title` line each. */
    val summaryKeys: TextView = rootView.findViewById(R.id.summary_keys)

    /** The rows of the existing merged groups. */
    val mergedExistingList: LinearLayout = rootView.findViewById(R.id.merged_existing_list)

    /** Shown when the profile has no merged group. */
    val mergedExistingEmpty: TextView = rootView.findViewById(R.id.merged_existing_empty)

    init {
        rootView.findViewById<View>(R.id.btn_save_group).setOnClickListener { clicked(Request.SaveGroup) }
        rootView.findViewById<View>(R.id.btn_refresh).setOnClickListener { clicked(Request.Refresh) }
        rootView.findViewById<View>(R.id.btn_back).setOnClickListener { clicked(Request.Back) }
    }
}
