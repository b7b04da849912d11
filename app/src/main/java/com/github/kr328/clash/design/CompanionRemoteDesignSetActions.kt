/*
 * Fills the actions section with a hint bar and one runnable row per action, using the shared
 * fillRows and bindActionRow.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteActionRow
import com.github.kr328.clash.design.model.RemoteSection
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 动作列表：顶部提示栏，下接可运行的动作行；仅在当前分区为动作时渲染。 */
internal suspend fun CompanionRemoteDesign.setActions(rows: List<RemoteActionRow>): Unit =
    withContext(Dispatchers.Main) {
        // Results that arrive after the user switched sections are dropped instead of being drawn
        // over another section.
        if (currentSection != RemoteSection.Actions) return@withContext
        sectionBar(context.getString(R.string.remote_actions_hint), null) {}
        fillRows(rows, R.string.remote_actions_empty, bindActionRow())
    }
