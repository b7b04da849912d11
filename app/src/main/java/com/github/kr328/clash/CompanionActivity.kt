/*
 * The companion screen. On a phone (CompanionDesign): the agent switch and the rows that show this
 * device's pairing QR code and PIN, manage (revoke) its pairings, scan an agent's QR code to pair
 * as its controller and list the paired devices. On a TV (CompanionTvDesign): the QR card with the
 * address, the enable row, the PIN button and the pairings, each revocable. The QR code carries the
 * gateway's pairing payload while it runs.
 */
package com.github.kr328.clash

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.agent.PairingStore
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.companion.protocol.PairingPayload
import com.github.kr328.clash.companion.ui.CompanionDesign
import com.github.kr328.clash.companion.ui.CompanionDesign.Request
import com.github.kr328.clash.companion.ui.CompanionTvDesign
import com.github.kr328.clash.companion.ui.CompanionTvDesign.Paired
import com.github.kr328.clash.companion.ui.CompanionTvDesign.QrState
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.qr.ScanQrCode
import com.github.kr328.clash.service.model.Profile
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class CompanionActivity : BaseActivity<Design<Request>>() {
    /** The companion preferences: the agent switch, this device's id and name. */
    val store: CompanionStore by lazy { CompanionActivityHelperFactory(this, 0).invoke() as CompanionStore }

    /** The controllers paired with this device's agent. */
    val pairingStore: PairingStore by lazy { CompanionActivityHelperFactory(this, 1).invoke() as PairingStore }

    /** Whether the TV screen is shown: on a television, or always ([CompanionActivityTv]). */
    protected open val tvScreen: Boolean
        get() = isTelevision()

    /** The QR scanner for pairing with an agent as its controller; see [onScanResult]. */
    val scanLauncher = registerForActivityResult(ScanQrCode(this)) { content -> onScanResult(content) }

    /** The pairing text the QR code on screen shows, so an unchanged code is not drawn again. */
    private var shownQr: String? = null

    override suspend fun main() {
        if (tvScreen) tv() else phone()
    }

    /** The phone screen: the rows' requests until the activity ends. */
    private suspend fun phone() {
        val design = CompanionDesign(this, store, CompanionActivityGatewayToggle(this))
        setContentDesign(design)

        while (currentCoroutineContext().isActive) {
            when (design.requests.receive()) {
                Request.ShowQr -> showQr()
                Request.ShowPin -> showPin()
                Request.ManagePairings -> managePairings()
                Request.Scan -> scanLauncher.launch(null)
                Request.Devices -> startActivity(CompanionControlActivity::class.intent)
            }
        }
    }

    /** The TV screen: kept current while the PIN button's requests are served. */
    private suspend fun tv() = coroutineScope {
        val design = CompanionTvDesign(
            this@CompanionActivity,
            store.displayName,
            CompanionActivityMainTv(this@CompanionActivity),
            CompanionActivityConfirmRevocation(this@CompanionActivity),
        )
        setContentDesign(design)
        launch {
            for (request in design.requests) if (request == Request.ShowPin) showPin()
        }
        keepTvScreenFromMain(design)
    }

    /** Redraws [design] about once a second: the gateway starts and pairings arrive meanwhile. */
    internal suspend fun keepTvScreenCurrent(design: CompanionTvDesign) {
        while (currentCoroutineContext().isActive) {
            refreshTv(design)
            delay(1000)
        }
    }

    /** Shows the agent switch, the QR card and the pairings as they stand now. */
    fun refreshTv(design: CompanionTvDesign) {
        design.enableSwitch.isChecked = store.agentEnabled

        val payload = if (store.agentEnabled) CompanionGatewayService.payload(this) else null
        val state = if (payload == null) {
            shownQr = null
            QrState.Off.INSTANCE
        } else if (payload.toUri() == shownQr) {
            null
        } else {
            shownQr = payload.toUri()
            QrState.Ready(qrBitmap(payload.toUri(), design.qrSizePx), "${payload.host}:${payload.port}")
        }
        when (state) {
            is QrState.Ready -> {
                design.qr.setImageBitmap(state.qr)
                design.qr.visibility = View.VISIBLE
                design.placeholder.visibility = View.GONE
                design.address.text = state.address
            }
            is QrState.Off -> {
                design.qr.setImageBitmap(null)
                design.qr.visibility = View.GONE
                design.placeholder.visibility = View.VISIBLE
                design.address.text = ""
            }
            else -> Unit
        }

        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        val pairings = pairingStore.list().map { Paired(it.tokenHash, it.label, format.format(Date(it.pairedAt))) }
        @Suppress("UNCHECKED_CAST")
        val shown = design.shownPairings as List<Paired>?
        if (shown?.map { it.tokenHash } == pairings.map { it.tokenHash }) return
        design.shownPairings = ArrayList(pairings)
        design.pairings.removeAllViews()
        for (paired in pairings) {
            val row = layoutInflater.inflate(R.layout.item_companion_pairing, design.pairings, false) as TextView
            row.text = getString(R.string.companion_pairing_row, paired.label, paired.pairedAt)
            row.setOnClickListener { design.onUnpair(paired) }
            design.pairings.addView(row)
        }
        design.pairingsEmpty.visibility = if (pairings.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Shows the pairing QR code, or says why there is none (agent off, no LAN address). */
    private suspend fun showQr() {
        val payload = if (store.agentEnabled) CompanionGatewayService.payload(this) else null
        when {
            !store.agentEnabled -> showEnableFirstToast()
            payload == null -> showStartingToast()
            payload.host == "127.0.0.1" -> showQrDialogAction()
            else -> {
                val size = resources.getDimensionPixelSize(R.dimen.companion_tv_qr_size)
                val image = ImageView(this).apply { setImageBitmap(qrBitmap(payload.toUri(), size)) }
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.companion_show_qr_title)
                    .setView(image)
                    .setMessage("${payload.host}:${payload.port}")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /** Shows the address and the pairing code a controller can type in instead of scanning. */
    private suspend fun showPin() {
        val payload = if (store.agentEnabled) CompanionGatewayService.payload(this) else null
        when {
            !store.agentEnabled -> showEnableFirstToast()
            payload == null -> showStartingToast()
            else -> MaterialAlertDialogBuilder(this)
                .setTitle(R.string.companion_show_pin_title)
                .setMessage(getString(R.string.companion_pin_message, "${payload.host}:${payload.port}", payload.token))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /** Lists the pairings; choosing one asks whether to revoke it. */
    private suspend fun managePairings() {
        val pairings = pairingStore.list()
        if (pairings.isEmpty()) return showPairingsDialogAction()
        val labels = pairings.map { it.label }.toTypedArray()
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.companion_manage_pairings_title)
            .setItems(labels) { _, i ->
                // The pairing list and the label array must line up with the dialog items, so i
                // selects the matching entry in both.
                confirmRevoke(pairings[i].tokenHash, labels[i], { })
            }
            .show()
    }

    /** Asks whether to revoke the pairing [tokenHash] named [label]; [onRevoked] runs after it. */
    fun confirmRevoke(tokenHash: String, label: String, onRevoked: () -> Unit) {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.companion_revoke_title, label))
            .setMessage(R.string.companion_revoke_message)
            .setPositiveButton(R.string.companion_action_revoke) { _, _ ->
                val activity = this
                // Revokes first, then runs the caller's refresh callback, and only then shows the
                // toast asynchronously on the activity's scope.
                activity.pairingStore.revoke(tokenHash)
                onRevoked()
                activity.launch { activity.design?.showToast(R.string.companion_revoked, ToastDuration.Short, { }) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Shares [profile]'s subscription with the paired [agent], reporting the outcome as a toast. */
    fun shareSubscriptionTo(agent: ControllerStore.PairedAgent, profile: Profile) {
        launch { shareSubscriptionToAction(agent, profile) }
    }

    private companion object {
        /** The QR code of [text], [size] pixels square, dark on white. */
        fun qrBitmap(text: String, size: Int): Bitmap {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            val pixels = IntArray(matrix.width * matrix.height) {
                if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
            }
            return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        }
    }
}
