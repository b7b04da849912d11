package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.core.model.Proxy

/** 单行节点视图模型。 */
data class ProxyPickerRow(
    val groupName: String,
    val groupIndex: Int,
    val proxy: Proxy,
    val configIndex: Int,
    val delayMs: Int,
    val selected: Boolean,
    /** 节点所属 provider 名，可为空。 */
    val provider: String?,
)
