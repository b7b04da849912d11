/*
 * Produces the binding lambdas passed to fillRows, one per remote row type. Each lambda writes one
 * model into a reused Row and wires that row's buttons and clicks to the requests channel with
 * trySend. Action buttons are set through h.action with an icon resource, or with null where the
 * row does not offer that action.
 */
package com.github.kr328.clash.design

import androidx.core.view.isVisible
import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.model.RemoteActionRow
import com.github.kr328.clash.design.model.RemoteConnectionRow
import com.github.kr328.clash.design.model.RemoteProfileRow
import com.github.kr328.clash.design.model.RemoteProviderRow
import com.github.kr328.clash.design.model.RemoteSettingRow
import com.nemu.clashfest.clash.alpha.R
import java.util.Locale

/**
 * Drawable ids for the per-row action buttons, shared by the binders below.
 */
private val ACTION_RUN = R.drawable.ic_baseline_flash_on
private val ACTION_CLOSE = R.drawable.ic_baseline_close
private val ACTION_SYNC = R.drawable.ic_baseline_sync
private val ACTION_PING = R.drawable.ic_speedometer_ping

@Suppress("UNCHECKED_CAST")
internal fun CompanionRemoteDesign.bindActionRow() =
    { h: CompanionRemoteDesign.Row, it: RemoteActionRow ->
        h.title.text = it.label
        h.action(h.action1, ACTION_RUN, R.string.remote_run_action) { requests.trySend(Request.RunAction(it.id)) }
        h.root.setOnClickListener { _ -> requests.trySend(Request.RunAction(it.id)) }
        Unit
    }

@Suppress("UNCHECKED_CAST")
internal fun CompanionRemoteDesign.bindConnectionRow() =
    { h: CompanionRemoteDesign.Row, it: RemoteConnectionRow ->
        h.title.text = it.title
        h.subtitle(listOf(it.network.uppercase(Locale.ROOT), it.subtitle).filter(String::isNotBlank)
            .joinToString(" \u00b7 "))
        h.action(h.action1, ACTION_CLOSE, R.string.remote_close_connection) { requests.trySend(Request.CloseConnection(it.id)) }
        h.root.isClickable = false
        Unit
    }

@Suppress("UNCHECKED_CAST")
internal fun CompanionRemoteDesign.bindProfileRow() =
    { h: CompanionRemoteDesign.Row, it: RemoteProfileRow ->
        h.title.text = it.name
        h.subtitle(it.meta)
        h.check.isVisible = it.active
        h.action(h.action1, if (canUpdateProfiles && it.updatable) ACTION_SYNC else null, R.string.profile_force_update) { requests.trySend(Request.UpdateProfile(it.id)) }
        h.root.setOnClickListener(profileClick(it.id, it.active))
        Unit
    }

@Suppress("UNCHECKED_CAST")
internal fun CompanionRemoteDesign.bindProviderRow() =
    { h: CompanionRemoteDesign.Row, it: RemoteProviderRow ->
        h.title.text = it.name
        h.subtitle(it.meta)
        h.action(h.action1, if (it.healthCheckable) ACTION_PING else null, R.string.remote_health_check, healthCheckProviderAction(this, it))
        h.action(h.action2, if (it.updatable) ACTION_SYNC else null, R.string.remote_update_provider, updateProviderAction(this, it))
        h.root.isClickable = false
        Unit
    }

@Suppress("UNCHECKED_CAST")
internal fun CompanionRemoteDesign.bindSettingRow() =
    { h: CompanionRemoteDesign.Row, it: RemoteSettingRow ->
        h.title.text = it.label
        val checked = it.checked
        if (checked != null) {
            val sw = h.switch
            sw.isVisible = true
            // The listener is removed before isChecked is set, so binding a recycled row does not
            // send a SetBool for the value it just loaded.
            sw.setOnCheckedChangeListener(null)
            sw.isChecked = checked
            sw.setOnCheckedChangeListener { _, on ->
                requests.trySend(Request.SetBool(it.key, on))
            }
            // Tapping the row toggles the switch, which fires the listener above and sends
            // SetBool.
            h.root.setOnClickListener { h.switch.toggle() }
        } else {
            val v = h.value
            v.isVisible = true
            v.text = it.value.orEmpty()
            // Rows without a boolean show their current value, blank when null, and open
            // chooseSetting on tap.
            h.root.setOnClickListener { _ -> chooseSetting(it) }
        }
        Unit
    }
