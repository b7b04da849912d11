/*
 * The preference screen's switch row under a name Java can call (`switch` is a Java keyword):
 * CompanionDesign builds its agent switch through it.
 */
@file:JvmName("PreferenceSwitch")

package com.github.kr328.clash.companion.ui

import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.SwitchImpl
import com.github.kr328.clash.design.preference.switch
import kotlin.reflect.KMutableProperty0

/** Adds a switch row bound to [value] to [screen]; see [PreferenceScreen.switch]. */
fun switch_(
    screen: PreferenceScreen,
    value: KMutableProperty0<Boolean>,
    icon: Int?,
    title: Int?,
    summary: Int?,
    configure: SwitchImpl.() -> Unit,
): SwitchImpl = screen.switch(value, icon, title, summary, configure)
