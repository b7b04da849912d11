/*
 * Drives a phone-side screen that remote-controls a TV: taps, menus and dialogs become Request
 * values sent on the design's requests channel, and suspend setters apply state pushed back from
 * the TV on the main dispatcher. Most setters hand the design to a helper action or function, and
 * the internal fields hold the shared state that the click handlers here consult. Picking a
 * section chip clears the section area, shows a loading title and sends ShowSection. Rows then
 * arrive through the section setters, which build them with fillRows and sectionBar. applyPower
 * and applyLink repaint the power button and link indicator from running and link.
 */
package com.github.kr328.clash.design

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.ImageButton

import androidx.core.view.isVisible

import androidx.core.graphics.ColorUtils

import com.github.kr328.clash.CompanionRemoteActivity
import com.github.kr328.clash.design.adapter.RemoteProxyPickerSheet
import com.github.kr328.clash.design.databinding.DesignCompanionRemoteBinding
import com.github.kr328.clash.design.model.RemoteConnectionRow
import com.github.kr328.clash.design.model.RemoteOverview
import com.github.kr328.clash.design.model.RemoteProfileRow
import com.github.kr328.clash.design.model.RemoteProviderRow
import com.github.kr328.clash.design.model.RemoteProxyGroup
import com.github.kr328.clash.design.model.RemoteSection
import com.github.kr328.clash.design.model.RemoteSettingRow
import com.github.kr328.clash.design.util.FlagDrawableLoader
import com.github.kr328.clash.design.util.ParsedFlag
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.design.util.root
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.divider.MaterialDivider
import com.google.android.material.materialswitch.MaterialSwitch
import com.nemu.clashfest.clash.alpha.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Screen for one TV; tvName is shown in the title and also seeds the rename field and the forget
 * message, and the same requests channel carries every user gesture.
 */
class CompanionRemoteDesign(context: CompanionRemoteActivity, var tvName: String) : Design<CompanionRemoteDesign.Request>(context) {
    /**
     * Inflated against the activity root without attaching, and the result is exposed as root
     * below.
     */
    val binding = DesignCompanionRemoteBinding.inflate(context.layoutInflater, context.root, false)

    /**
     * The node picker sheet kept by the design while one is in use.
     */
    internal var picker: RemoteProxyPickerSheet? = null
    /**
     * Set by showSection; selectSection compares against it to avoid reloading a section that is
     * already shown.
     */
    internal var currentSection: RemoteSection? = null
    /**
     * The sections the TV offers; the profile row only opens Profiles when it is listed here.
     */
    internal var sections: List<RemoteSection> = emptyList()
    internal var modes: List<String> = emptyList()
    internal var running = false
    /**
     * Until true, taps on the node row send nothing.
     */
    internal var hasNodes = false
    internal var canSelectNodes = false
    internal var canPingNodes = false
    internal var canUpdateProfiles = false
    /**
     * While true, button checks in the mode segment send no SetMode request, so the segment can be
     * changed without a request being sent.
     */
    internal var bindingMode = false

    /**
     * One of the LINK_* constants, read by applyLink; starts as connecting.
     */
    internal var link = LINK_CONNECTING

    init {
        binding.surface = surface
        binding.remoteTitle.text = context.getString(R.string.remote_tv_title, tvName)
        // trySend never suspends a click handler; its result is ignored here, so a request the
        // channel refuses is simply not sent.
        binding.remotePower.setOnClickListener { requests.trySend(Request.Power) }
        binding.remoteRetry.setOnClickListener { requests.trySend(Request.Retry) }
        // Menu ids 1 to 5 are matched in the click listener below; the second group keeps
        // device-wide entries apart from this TV's own actions.
        binding.remoteMenu.setOnClickListener { v ->
            PopupMenu(context, v).apply {
                menu.add(0, 1, 0, R.string.companion_action_share)
                menu.add(0, 2, 1, R.string.companion_action_rename)
                menu.add(0, 3, 2, R.string.remote_forget)
                menu.add(1, 4, 3, R.string.remote_other_devices)
                menu.add(1, 5, 4, R.string.remote_control_settings)
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        1 -> requests.trySend(Request.Share)
                        2 -> {
                            // Prefilled with the current name and the cursor placed at the end;
                            // the 20 dp padding becomes, at density 2.75, 55 px on each side.
                            val input = EditText(context).apply {
                                setText(this@CompanionRemoteDesign.tvName)
                                setSelection(text.length)
                                val m = (20 * resources.displayMetrics.density).toInt()
                                setPadding(m, m, m, m)
                            }
                            MaterialAlertDialogBuilder(context)
                                .setTitle(R.string.companion_action_rename)
                                .setView(input)
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                    requests.trySend(Request.Rename(input.text.toString()))
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                        }
                        // Forgetting needs a confirming tap; cancel sends nothing.
                        3 -> MaterialAlertDialogBuilder(context)
                            .setTitle(R.string.remote_forget)
                            .setMessage(context.getString(R.string.remote_forget_message, this@CompanionRemoteDesign.tvName))
                            .setPositiveButton(R.string.remote_forget) { _, _ -> requests.trySend(Request.Forget) }
                            .setNegativeButton(R.string.cancel, null).show()
                        4 -> requests.trySend(Request.OtherDevices)
                        5 -> requests.trySend(Request.ControlSettings)
                    }
                    // Returning true marks every item as handled.
                    true
                }
                show()
            }
        }
        binding.remoteNodeRow.setOnClickListener {
            if (hasNodes) requests.trySend(Request.OpenNodes)
        }
        binding.remoteProfileUpdate.setOnClickListener {
            requests.trySend(Request.UpdateActiveProfile)
        }
        binding.remoteProfileRow.setOnClickListener {
            RemoteSection.Profiles.takeIf { it in sections }?.let {
                selectSection(it)
            }
        }
        // Checking one button also unchecks the previous one, which arrives with isChecked false
        // and is ignored, so each switch sends at most one SetMode.
        binding.remoteModeSegment.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked && !bindingMode) {
                val mode = when (checkedId) {
                    R.id.remote_mode_rule -> "rule"
                    R.id.remote_mode_global -> "global"
                    R.id.remote_mode_direct -> "direct"
                    else -> null
                }
                // An unknown button id maps to null and sends nothing.
                mode?.let { requests.trySend(Request.SetMode(it)) }
            }
        }
        // Paints the stopped power state and the connecting link before any update arrives.
        applyPower(false)
        applyLink()
    }

    override val root: View
        get() = binding.root

    suspend fun setLink(value: Int) = withContext(Dispatchers.Main) {
        SetLinkAction(this@CompanionRemoteDesign, value)()
    }

    /**
     * Speed is only shown while the tunnel is running and both rates are known; applyPower(false)
     * hides it again, so a late speed update after stopping stays hidden.
     */
    suspend fun setSpeed(up: String?, down: String?) {
        withContext(Dispatchers.Main) {
            // showSpeed receives the download rate before the upload rate, the reverse of this
            // method's parameters.
            showSpeed(this@CompanionRemoteDesign, down, up)
        }
    }

    /** Shows the TV's new [name] in the title. */
    suspend fun setName(name: String) = withContext(Dispatchers.Main) {
        SetNameAction(this@CompanionRemoteDesign, name)()
    }

    /** Shows the running state, mode, active profile and node of the TV. */
    suspend fun setOverview(overview: RemoteOverview) = withContext(Dispatchers.Main) {
        SetOverviewAction(this@CompanionRemoteDesign, overview)()
    }

    /** Shows, hides or enables the controls the TV offers, and its browsable sections. */
    suspend fun setCapabilities(
        power: Boolean,
        mode: Boolean,
        nodes: Boolean,
        select: Boolean,
        ping: Boolean,
        profileUpdate: Boolean,
        sections: List<RemoteSection>,
        traffic: Boolean,
    ) = withContext(Dispatchers.Main) {
        SetCapabilitiesAction(this@CompanionRemoteDesign, power, mode, nodes, select, ping, profileUpdate, sections, traffic)()
    }

    /** Fills the Profiles section, when it is the one shown. */
    suspend fun setProfiles(rows: List<RemoteProfileRow>) = withContext(Dispatchers.Main) {
        SetProfilesAction(this@CompanionRemoteDesign, rows)()
    }

    /** Fills the Connections section, when it is the one shown; [totals] follows the count. */
    suspend fun setConnections(rows: List<RemoteConnectionRow>, totals: String) = withContext(Dispatchers.Main) {
        SetConnectionsAction(this@CompanionRemoteDesign, rows, totals)()
    }

    /** Fills the Providers section, when it is the one shown. */
    suspend fun setProviders(rows: List<RemoteProviderRow>) = withContext(Dispatchers.Main) {
        showProviders(this@CompanionRemoteDesign, rows)
    }

    /** Fills the Settings section, when it is the one shown. */
    suspend fun setSettings(rows: List<RemoteSettingRow>) = withContext(Dispatchers.Main) {
        showSettings(this@CompanionRemoteDesign, rows)
    }

    /** Shows [message] in place of [section]'s rows, when it is the one shown. */
    suspend fun setSectionError(section: RemoteSection, message: String) = withContext(Dispatchers.Main) {
        showSectionError(this@CompanionRemoteDesign, section, message)
    }

    /** Pushes new [groups] into the open node picker. */
    suspend fun updateNodePicker(groups: List<RemoteProxyGroup>) = withContext(Dispatchers.Main) {
        // The extra design argument makes this call resolve to the two-parameter function rather
        // than to this method, so it does not recurse.
        updateNodePicker(this@CompanionRemoteDesign, groups)
    }

    /**
     * Rebuilds the section list from items: an empty list hides the card and shows the emptyRes
     * text, otherwise each item gets one inflated row that bind fills before it is added. Three
     * items give five children: row, divider, row, divider, row.
     */
    internal fun <T> fillRows(items: List<T>, emptyRes: Int, bind: (Row, T) -> Unit) {
        binding.remoteSectionList.removeAllViews()
        if (items.isEmpty()) {
            binding.remoteSectionCard.visibility = View.GONE
            binding.remoteSectionEmpty.text = context.getString(emptyRes)
            binding.remoteSectionEmpty.visibility = View.VISIBLE
        } else {
            binding.remoteSectionEmpty.visibility = View.GONE
            binding.remoteSectionCard.visibility = View.VISIBLE
            items.forEachIndexed { index, item ->
                // Inset divider between consecutive rows
                if (index > 0) {
                    val divider = MaterialDivider(context)
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // 16 dp inset on both sides; at density 3 this is 48 px.
                    val inset = (16 * divider.context.resources.displayMetrics.density).toInt()
                    params.marginStart = inset
                    params.marginEnd = inset
                    divider.layoutParams = params
                    binding.remoteSectionList.addView(divider)
                }
                val view = LayoutInflater.from(context).inflate(R.layout.item_remote_row, binding.remoteSectionList, false)
                bind(Row(view), item)
                binding.remoteSectionList.addView(view)
            }
        }
    }

    /**
     * Sets the section header; a null action hides the button, and the old click listener is only
     * replaced when a new action is shown.
     */
    internal fun sectionBar(title: String, action: String?, onAction: () -> Unit) {
        binding.remoteSectionTitle.text = title
        if (action == null) {
            binding.remoteSectionAction.visibility = View.GONE
        } else {
            binding.remoteSectionAction.visibility = View.VISIBLE
            binding.remoteSectionAction.text = action
            binding.remoteSectionAction.setOnClickListener { onAction() }
        }
    }

    /**
     * Sets running and restyles the power button, halo, sheen and status chip for on (r true) or
     * off. The content description names what a tap would do, so a running tunnel reads as power
     * off.
     */
    fun applyPower(r: Boolean) {
        running = r
        val color = context.resolveThemedColor(if (r) R.attr.colorPrimary else R.attr.colorSurfaceContainerHighest)
        binding.remotePower.backgroundTintList = ColorStateList.valueOf(color)
        binding.remotePower.iconTint = ColorStateList.valueOf(
            context.resolveThemedColor(if (r) R.attr.colorOnPrimary else R.attr.colorOnSurfaceVariant))
        // Raised 10 dp when on and 7 dp when off, converted to pixels by screen density.
        binding.remotePower.elevation = (if (r) 10f else 7f) * context.resources.displayMetrics.density
        binding.remotePower.strokeWidth = (2 * context.resources.displayMetrics.density).toInt()
        binding.remotePower.strokeColor = ColorStateList.valueOf(
            ColorUtils.blendARGB(color, Color.WHITE, if (r) 0.36f else 0.10f))
        binding.remotePowerSheen.alpha = if (r) 1f else 0.22f
        binding.remotePowerHalo.alpha = if (r) 0.34f else 0.12f
        binding.remotePowerHalo.backgroundTintList = ColorStateList.valueOf(
            if (r) color else context.resolveThemedColor(R.attr.colorSurfaceVariant))
        binding.remoteStatusLabel.text = context.getString(if (r) R.string.main_status_connected else R.string.main_status_stopped)
        binding.remoteStatusLabel.setBackgroundResource(if (r) R.drawable.bg_m3_status_chip else R.drawable.bg_m3_status_chip_neutral)
        binding.remoteStatusLabel.setTextColor(context.resolveThemedColor(
            if (r) R.attr.colorOnPrimaryContainer else R.attr.colorOnSurfaceVariant))
        binding.remotePower.contentDescription = context.getString(if (r) R.string.remote_power_off else R.string.remote_power_on)
        // Stopping hides the speed line, but starting does not show it again.
        if (!r) binding.remoteSpeed.visibility = View.GONE
    }

    /**
     * Maps link to a label, a colour and which of the error view or the content is visible. Any
     * value besides the first three gets the unreachable label.
     */
    fun applyLink() {
        val (text, alive) = when (link) { LINK_CONNECTING -> context.getString(R.string.remote_link_connecting) to false
            LINK_ALIVE -> context.getString(R.string.remote_link_live) to true
            LINK_RECONNECTING -> context.getString(R.string.remote_link_reconnecting) to false
            else -> context.getString(R.string.remote_link_unreachable) to false }
        binding.remoteLink.text = text
        val color = context.resolveThemedColor(
            when (link) { LINK_ALIVE -> R.attr.colorPrimary; LINK_UNREACHABLE -> R.attr.colorError
                else -> R.attr.colorOnSurfaceVariant })
        binding.remoteLink.setTextColor(color)
        binding.remoteLinkDot.backgroundTintList = ColorStateList.valueOf(color)
        // Only LINK_UNREACHABLE swaps the content for the error view with its retry button.
        val showError = link == LINK_UNREACHABLE
        binding.remoteError.visibility = if (showError) View.VISIBLE else View.GONE
        binding.remoteContent.visibility = if (showError) View.GONE else View.VISIBLE
        // Content stays fully opaque while live or during the first connect
        binding.remoteContent.alpha = if (alive || link == LINK_CONNECTING) 1f else 0.6f
    }

    /**
     * Finds the chip tagged s and checks it; if it is already checked but another section is
     * shown, it reloads directly. Every child of remoteSections must be a Chip or the cast throws,
     * and a section with no chip does nothing.
     */
    fun selectSection(s: RemoteSection) {
        repeat(binding.remoteSections.childCount) { i ->
            (binding.remoteSections.getChildAt(i) as Chip).takeIf { it.tag == s }?.let { c ->
                if (!c.isChecked) c.isChecked = true else if (currentSection != s) showSection(s)
                // Returns from selectSection itself, so only the first chip with that tag is
                // handled.
                return
            }
        }
    }

    /**
     * Records s as current, resets the header to loading, clears and hides both the list and the
     * empty text, then asks for the section's data.
     */
    fun showSection(s: RemoteSection) {
        currentSection = s
        binding.remoteSectionTitle.text = context.getString(R.string.remote_loading)
        binding.remoteSectionAction.visibility = View.GONE
        binding.remoteSectionList.removeAllViews()
        binding.remoteSectionCard.visibility = View.GONE
        binding.remoteSectionEmpty.visibility = View.GONE
        requests.trySend(Request.ShowSection(s))
    }

    companion object {
        /**
         * Link states in the order a connection moves through them; Link gives them public names.
         */
        internal const val LINK_CONNECTING = 1
        internal const val LINK_ALIVE = 2
        internal const val LINK_RECONNECTING = 3
        internal const val LINK_UNREACHABLE = 4

        /**
         * Loads the flag picture for p.code at a size of at least 1; on success the icon is shown
         * untinted, cropped and unpadded with the emoji hidden, otherwise the icon is hidden and
         * the emoji shown.
         */
        internal fun bindNode(design: CompanionRemoteDesign, p: ParsedFlag, icon: ImageView, fallback: TextView, density: Int) =
            FlagDrawableLoader.loadBitmap(maxOf(1, density), design.context, p.code)?.let { bmp ->
                icon.setPadding(0, 0, 0, 0); icon.scaleType = ImageView.ScaleType.CENTER_CROP
                icon.imageTintList = null; icon.setImageBitmap(bmp); icon.visibility = View.VISIBLE; fallback.visibility = View.GONE
            } ?: run { icon.visibility = View.GONE; fallback.text = p.emoji; fallback.visibility = View.VISIBLE }
    }

    /** The link states [setLink] takes, by name. */
    object Link {
        const val Connecting = LINK_CONNECTING
        const val Live = LINK_ALIVE
        const val Reconnecting = LINK_RECONNECTING
        const val Offline = LINK_UNREACHABLE
    }

    /**
     * Shows [p]'s flag in [icon], or its emoji in [fallback] when no picture loads; with no flag
     * both are hidden.
     */
    internal fun bindNode(p: ParsedFlag?, icon: ImageView, fallback: TextView) {
        if (p == null) {
            icon.isVisible = false
            fallback.isVisible = false
        } else bindNode(this, p, icon, fallback, icon.width)
    }

    /** A tap on a profile row uses that profile; the active one sends nothing. */
    internal fun profileClick(id: String, active: Boolean) = View.OnClickListener {
        if (!active) requests.trySend(Request.SelectProfile(id))
    }

    /**
     * Lets the user pick one of [row]'s options; choosing the value already set sends nothing, and
     * a setting with no options opens no dialog.
     */
    internal fun chooseSetting(row: RemoteSettingRow) {
        // Options and value are compared as strings, so the preselected index is -1, with nothing
        // checked, when the value is not among them.
        val options = row.options.map { it.toString() }
        if (options.isEmpty()) return
        MaterialAlertDialogBuilder(context)
            .setTitle(row.label)
            .setSingleChoiceItems(options.toTypedArray(), options.indexOf(row.value)) { di, i ->
                di.dismiss()
                if (options[i] != row.value) requests.trySend(Request.SetEnum(row.key, options[i]))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** One row of a list: title, optional subtitle, value, check mark, switch
     *  and up to two action buttons.
     *
     *  The action buttons' visibility is only set through [action]. */
    class Row(val root: View) {
        /**
         * Each of these ids must exist in item_remote_row, since findViewById results are stored
         * as non-null views.
         */
        val title: TextView = root.findViewById(R.id.remote_row_title)
        val subtitleView: TextView = root.findViewById(R.id.remote_row_subtitle)
        val value: TextView = root.findViewById(R.id.remote_row_value)
        val check: View = root.findViewById(R.id.remote_row_check)
        val switch: MaterialSwitch = root.findViewById(R.id.remote_row_switch)
        val action1: ImageButton = root.findViewById(R.id.remote_row_action1)
        val action2: ImageButton = root.findViewById(R.id.remote_row_action2)

        /** The second line is hidden when there is nothing to show. */
        fun subtitle(text: String?) {
            // Null becomes empty text; blank text such as spaces is still set but hidden.
            val line = text.orEmpty()
            subtitleView.text = line
            subtitleView.isVisible = !text.isNullOrBlank()
        }

        /**
         * A null icon hides the button and leaves its previous listener in place; otherwise
         * description is a string resource read for accessibility.
         */
        fun action(button: ImageButton, icon: Int?, description: Int, onClick: () -> Unit) {
            if (icon == null) {
                button.isVisible = false
                return
            }

            button.isVisible = true
            button.setImageResource(icon)
            button.contentDescription = button.context.getString(description)
            button.setOnClickListener { onClick() }
        }
    }

    /**
     * What the user asks the remote side to do. The design turns each gesture
     * into one of these.
     */
    sealed class Request {
        data object Power : Request()
        data object Retry : Request()
        data object Share : Request()
        /** Set this room's name. */
        data class Rename(val name: String) : Request()
        data object OtherDevices : Request()
        data object ControlSettings : Request()
        data object Forget : Request()
        data object OpenNodes : Request()
        data object UpdateActiveProfile : Request()
        data class UpdateProfile(val id: String?) : Request()
        /**
         * Sent by the mode segment with one of rule, global or direct.
         */
        data class SetMode(val mode: String) : Request()
        /** Open a browsable section. */
        data class ShowSection(val section: RemoteSection) : Request()

        data class PingGroup(val group: String) : Request()
        data class PingNode(val group: String, val node: String) : Request()
        data class SelectNode(val group: String, val node: String) : Request()
        data class SelectProfile(val id: String) : Request()
        data class SetBool(val key: String, val value: Boolean) : Request()
        /**
         * Sent by chooseSetting with the setting's key and the chosen option as a string.
         */
        data class SetEnum(val key: String, val value: String) : Request()
        data class UpdateProvider(val kind: String, val name: String) : Request()

        data class HealthCheckProvider(val name: String) : Request()
        data class RunAction(val id: String) : Request()
        data class CloseConnection(val id: String?) : Request()
    }
}
