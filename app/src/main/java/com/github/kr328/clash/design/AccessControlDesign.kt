/*
 * The per-app access-control screen: the mode buttons (all apps, only the selected apps, all but
 * the selected apps), a search field that narrows the list, and the list of apps with a check box
 * each. A mode button records the chosen mode in [pendingMode] and asks the activity to apply it;
 * the menu button opens [AccessControlMenu]. The activity loads the apps ([patchApps]) and changes
 * the selection, after which the rows are redrawn ([rebindAll]).
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.AccessControlActivity
import com.github.kr328.clash.design.adapter.AppAdapter
import com.github.kr328.clash.design.component.AccessControlMenu
import com.github.kr328.clash.design.databinding.DesignAccessControlBinding
import com.github.kr328.clash.design.model.AppInfo
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.model.AccessControlMode
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccessControlDesign(
    context: Context,
    /** The interface settings (list order and filters) the activity and the menu read. */
    @JvmField val uiStore: UiStore,
    /** The selected package names, shared with the activity. */
    selected: MutableSet<String>,
) : Design<AccessControlDesign.Request>(context) {
    /** What the screen asks the activity for. */
    enum class Request {
        ChangeMode, ReloadApps, SelectAll, SelectNone, SelectInvert, SelectImport, SelectExport, OpenPresetPicker
    }

    private val binding = DesignAccessControlBinding.inflate(LayoutInflater.from(context))

    /** The app list. */
    val adapter = AppAdapter(context, selected)

    /** Every app the activity loaded; the list shows those matching the search text. */
    private var allApps: List<AppInfo> = emptyList()

    /** The mode the user picked with a mode button, for the activity to apply; null before any pick. */
    @JvmField
    var pendingMode: AccessControlMode? = null

    override val root: View
        get() = binding.root

    init {
        binding.self = this

        binding.screenTitle.text = (context as? android.app.Activity)?.title ?: ""
        binding.emptyView.setText(R.string.access_control_empty)

        binding.mainList.recyclerList.also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // The menu button opens the sort, filter, selection and import/export menu.
        binding.menuView.setOnClickListener { anchor ->
            AccessControlMenu(context as AccessControlActivity, anchor, uiStore, requests).menu.show()
        }
        // Typing in the search field narrows the list to apps whose label or package holds the text.
        binding.searchInput.doAfterTextChanged { showMatching() }
        // The bar floats over the list, so the list starts below it.
        binding.activityBarLayout.addOnLayoutChangeListener { bar, _, _, _, _, _, _, _, _ ->
            binding.mainList.recyclerList.updatePadding(top = bar.height)
        }
    }

    /** Shows [mode] as the checked mode button. */
    fun setMode(mode: AccessControlMode) {
        val button = when (mode) {
            AccessControlMode.AcceptAll -> binding.modeAllButton
            AccessControlMode.AcceptSelected -> binding.modeAllowButton
            AccessControlMode.DenySelected -> binding.modeDenyButton
        }
        binding.modeGroup.check(button.id)
    }

    /** Shows those of [apps] (in their order) that match the search text; none shows the empty view. */
    suspend fun patchApps(apps: List<AppInfo>) {
        withContext(Dispatchers.Main) {
            allApps = apps
            showMatching()
        }
    }

    private fun showMatching() {
        val query = binding.searchInput.text?.toString()?.trim().orEmpty()
        adapter.apps = allApps.filter {
            it.label.contains(query, ignoreCase = true) || it.packageName.contains(query, ignoreCase = true)
        }
        adapter.notifyDataSetChanged()
        binding.emptyView.isVisible = adapter.apps.isEmpty()
    }

    /** Redraws every row, after the selection changed. */
    suspend fun rebindAll() {
        withContext(Dispatchers.Main) {
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }
}
