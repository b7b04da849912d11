/*
 * Routes dialog clicks through a single listener: classId picks the action, and the three untyped
 * fields are cast back to the types that action needs. Callers must pass f0, f1 and f2 in the
 * order their branch casts them, or the click fails with a ClassCastException rather than at
 * construction. The clicked index i is only used by branches that pick from a list.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.graphics.Color

import com.github.kr328.clash.companion.agent.PairingStore.Pairing
import com.github.kr328.clash.companion.controller.ControllerStore.PairedAgent
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ThemeSettingsDesign
import com.github.kr328.clash.design.model.HomeBackgroundStyle
import com.github.kr328.clash.design.model.RemoteSettingRow
import com.github.kr328.clash.design.view.HueBarView
import com.github.kr328.clash.design.view.SaturationValueView
import com.github.kr328.clash.service.branding.BrandStore
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.BypassPreset
import com.github.kr328.clash.design.CompanionRemoteDesign.Request.SetEnum
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

import java.util.UUID

import kotlinx.coroutines.launch

class CompanionActivityDialogListener(
    val f0: Any?,
    val f1: Any?,
    val f2: Any?,
    val classId: Int,
) : DialogInterface.OnClickListener {
    /**
     * Puts the row in f0 and the list in f1, which is the order branch 5 casts them.
     */
    constructor(list: List<String>, row: RemoteSettingRow, design: CompanionRemoteDesign) : this(row, list, design, 5)

    override fun onClick(di: DialogInterface, i: Int) {
        when (classId) {
            1 -> (f0 as AccessControlActivity).launch { (f1 as suspend (BypassPreset) -> Unit)(f2 as BypassPreset) }
            3 -> (f0 as CompanionActivity).shareSubscriptionTo(f1 as PairedAgent, f2 as Profile)
            4 -> run{
    val actions = f0 as MainProfileActions
    val profile = f1 as Profile
    val design = f2 as MainDesign
    actions.activity.launch { actions.confirmOverflowAction(design, profile) }
}
            5 -> run{
    di.dismiss()
    val value = (f1 as List<String>)[i]
    val row = f0 as RemoteSettingRow
    // Choosing the value that is already set sends nothing, and trySend never suspends; a request
    // the channel cannot accept is not delivered.
    if (value != row.value) {
        val design = f2 as CompanionRemoteDesign
        design.requests.trySend(SetEnum(row.key, value))
    }
}
            6 -> run{
    (f0 as BrandStore).clearFor(f1 as UUID)
    (f2 as MainDesign).profileExpandChanged.trySend(Unit)
}
            else -> run{
        val hsv = floatArrayOf((f1 as HueBarView).hue, (f2 as SaturationValueView).saturation, (f2 as SaturationValueView).value)
        // ORing with -0x1000000 sets the alpha byte to 0xFF, so hue 0, saturation 1 and value 1
        // give opaque red 0xFFFF0000.
        val colorInt = Color.HSVToColor(hsv) or -0x1000000
        val design = f0 as ThemeSettingsDesign
        val store = design.uiStore
        // Dynamic colors and the Sloth background are switched off in both the store and their
        // controls before the accent is saved; the palette UI is then refreshed and recreated.
        if (store.dynamicColors) { store.dynamicColors = false; design.binding.dynamicColorSwitch.isChecked = false }
        if (design.uiStore.homeBackgroundStyle == HomeBackgroundStyle.Sloth) { store.homeBackgroundStyle = HomeBackgroundStyle.Preview; design.binding.homeBackgroundGroup.checkInternal(R.id.home_background_preview, true) }
        store.customAccent = colorInt
        design.updatePaletteSelection()
        design.updatePaletteEnabled()
        design.recreateAll()
    }
        }
    }
}
