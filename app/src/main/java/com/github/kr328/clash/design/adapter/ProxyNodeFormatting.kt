/*
 * Styling helpers for proxy picker rows: protocol-name sets, delay coloring, protocol-chip tinting
 * and bracketed provider-name parsing. applyDelayStyle maps a delay to one of four color
 * resources. It colors the text with that color and uses a translucent copy as the background: a
 * stroked pill drawable on television, a tint elsewhere.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import com.github.kr328.clash.design.util.isTelevision
import com.nemu.clashfest.clash.alpha.R

/** 按协议类型名分类的集合。 */
internal val QUIC_PROTOCOLS = setOf("hysteria", "hysteria2", "tuic", "masque", "shadowquic")
internal val UDP_TUNNEL_PROTOCOLS = setOf("wireguard", "trusttunnel", "tailscale", "openvpn", "easytier")
internal val ALWAYS_TLS_PROTOCOLS = setOf("trojan", "anytls")

/** 内建出站代理名。 */
internal val BUILTIN_OUTBOUNDS = setOf("direct", "reject", "rejectdrop", "pass", "passrule", "compatible")

/** 写入延迟胶囊 background + text 颜色,按三态阈值:
 *    green  (R.color.delay_good)    : 0 <= delay < 201
 *    orange (R.color.delay_medium)  : 201 <= delay < 501
 *    red    (R.color.delay_bad)     : 501 <= delay <= 32767
 *    timeout(R.color.delay_timeout) : 其余(如 delay = -1) */
internal fun applyDelayStyle(
    container: View,
    indicator: View,
    delayView: TextView,
    delayMs: Int,
    context: Context,
) {
    // Branches are tried in order, so -1 hits timeout before any range; values below -1 or above
    // 32767 fall to the else branch, e.g. 40000 shows as timeout.
    val colorRes = when (delayMs) {
        -1 -> R.color.delay_timeout
        in 0..200 -> R.color.delay_good
        in 201..500 -> R.color.delay_medium
        in 501..Short.MAX_VALUE.toInt() -> R.color.delay_bad
        else -> R.color.delay_timeout // 兜底
    }
    val color = context.getColor(colorRes)

    // 清除容器背景并隐藏指示点，仅由延迟文字显示颜色。
    container.setBackgroundResource(0)
    indicator.visibility = View.GONE
    delayView.setTextColor(color)
    // Keeps the RGB bits and replaces alpha with 0x26, e.g. 0xFF33AA55 becomes 0x2633AA55, a faint
    // fill in the same hue.
    val softFill = (color and 0x00FFFFFF) or 0x26000000
    if (context.isTelevision()) {
        val density = context.resources.displayMetrics.density
        // Clears any tint so it does not recolor the GradientDrawable set next.
        delayView.backgroundTintList = null
        delayView.background = GradientDrawable().apply {
            cornerRadius = 999f * density
            setColor(softFill)
            // TV 上加同色半透明描边。
            setStroke((1 * density).toInt().coerceAtLeast(1), (color and 0x00FFFFFF) or 0x80000000.toInt())
        }
    } else {
        delayView.backgroundTintList = ColorStateList.valueOf(softFill)
    }
}

/** 写入协议 chip 颜色(同色半透明背景 + 色文字)。 */
internal fun applyProtoChip(view: TextView, label: String, color: Int) {
    (view.parent as? View)?.takeIf { it.id == R.id.proxy_proto_capsule }?.let {
        it.clipToOutline = true
    }
    view.visibility = View.VISIBLE
    view.text = label
    view.setTextColor(color)
    // Same scheme as the delay fill, but with alpha 0x24.
    view.backgroundTintList = ColorStateList.valueOf((color and 0x00FFFFFF) or 0x24000000)
}

/** 规范展示用的策略组名。这里只固定视觉表现，不改变 profile 原始名称或选择接口的参数。 */
internal fun displayGroupName(raw: String): String =
    raw.trim().replace(Regex("\\s+"), " ")

/** 从 `[provider]` 前缀的节点名中取出 provider 名。 */
internal fun providerNameForProxy(raw: String): String? {
    val name = raw.trimStart()
    if (!name.startsWith("[")) return null
    // Searching from index 1 skips the opening bracket; end is -1 with no closing bracket and 1
    // for "[]", so both return null, while "  [subA] HK" yields "subA".
    val end = name.indexOf(']', startIndex = 1)
    if (end <= 1) return null
    return name.substring(1, end).ifBlank { null }
}
