/*
 * The proxy providers editor: one editable row per provider (title, URL, update interval, remove),
 * a dropdown of the user's other subscriptions that adds one as a row, a button for a blank row,
 * and Save, Update all and Merged group, which go to the activity.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.util.ProxyProviderUiRow
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R

class ProxyProvidersEditorDesign(context: Context) : Design<ProxyProvidersEditorDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    enum class Request {
        Save,
        UpdateAll,
        OpenMergedGroup,
    }

    override val root: View = LayoutInflater.from(context).inflate(R.layout.design_proxy_providers_editor, null, false)

    /** The rows being edited; the row watchers write into it. */
    val rows = ArrayList<ProxyProviderUiRow>()

    /** The adapter that shows and edits [rows]. */
    val adapter = StaticPageAdapter<ArrayList<ProxyProviderUiRow>, ProxyProviderRowsAdapter.Holder>(rows)

    /** The other subscriptions, by the labels [subscriptionPicker] offers. */
    var subscriptionPicks: List<SubscriptionPick> = emptyList()

    /** The dropdown of [subscriptionPicks]. */
    val subscriptionPicker: AutoCompleteTextView = root.findViewById(R.id.proxy_providers_subscription)

    /** Adds the subscription picked in [subscriptionPicker] as a row. */
    val addSubscription: MaterialButton = root.findViewById(R.id.proxy_providers_add_subscription)

    init {
        root.findViewById<RecyclerView>(R.id.proxy_providers_rows).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        addSubscription.setOnClickListener {
            val label = subscriptionPicker.text.toString()
            subscriptionPicks.firstOrNull { it.label == label }?.let { addRow(ProxyProviderUiRow(it.name, it.url, it.intervalSec)) }
        }
        root.findViewById<View>(R.id.proxy_providers_add_row).setOnClickListener {
            addRow(ProxyProviderUiRow("", "https://", 3600L))
        }
        root.findViewById<View>(R.id.proxy_providers_save).setOnClickListener { clicked(Request.Save) }
        root.findViewById<View>(R.id.proxy_providers_update_all).setOnClickListener { clicked(Request.UpdateAll) }
        root.findViewById<View>(R.id.proxy_providers_open_merged).setOnClickListener { clicked(Request.OpenMergedGroup) }
    }

    /** Appends [row] to the list shown. */
    private fun addRow(row: ProxyProviderUiRow) {
        rows += row
        adapter.notifyItemInserted(rows.size - 1)
    }
}
