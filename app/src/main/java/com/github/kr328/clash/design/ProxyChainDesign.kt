/*
 * The proxy chain screen: the dialer chains of the profile's proxies (a proxy that connects
 * through another one), each removable, a button that sets a chain and one that clears them all.
 * Each action is sent to the activity, which previews it before writing.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R

class ProxyChainDesign(context: Context) : Design<ProxyChainDesign.Request>(context) {
    sealed class Request {
        /** Make proxy [target] connect through [dialer]. */
        data class Set(val target: String, val dialer: String) : Request()

        /** Remove the chain of proxy [target]. */
        data class Remove(val target: String) : Request()

        /** Remove every chain. */
        object ClearAll : Request()
    }

    /** One chain: proxy [target] dials through [dialer]; [path] is the file that declares it. */
    data class Chain(val target: String, val dialer: String, val path: String)

    /** The proxy and group names offered in the set dialog. */
    var proxyNames: List<String> = emptyList()

    private val pad = (16 * context.resources.displayMetrics.density).toInt()

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    val rootView: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply {
            setText(R.string.routing_hub_proxy_chain)
            setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleLarge)
            setPadding(pad, pad, pad, pad / 2)
        })
        addView(ScrollView(context).apply { addView(list) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(LinearLayout(context).apply {
            setPadding(pad, pad / 2, pad, pad / 2)
            addView(MaterialButton(context).apply {
                id = R.id.proxy_chain_set
                setText(R.string.proxy_chain_set)
                setOnClickListener { showSetDialog() }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(MaterialButton(context).apply {
                id = R.id.proxy_chain_clear_all
                setText(R.string.proxy_chain_clear_all)
                setOnClickListener { clicked(Request.ClearAll) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        })
    }

    override val root: View
        get() = rootView

    /** The chains shown. */
    var chains: List<Chain> = emptyList()
        private set

    /** Shows [chains], or a hint when there are none. */
    fun setChains(chains: List<Chain>) {
        this.chains = chains
        list.removeAllViews()
        if (chains.isEmpty()) {
            list.addView(TextView(context).apply {
                setText(R.string.proxy_chain_empty)
                setPadding(pad, pad, pad, pad)
                alpha = 0.7f
            })
        }
        for (chain in chains) {
            list.addView(LinearLayout(context).apply {
                setPadding(pad, pad / 2, pad, pad / 2)
                addView(TextView(context).apply {
                    text = context.getString(R.string.proxy_chain_row, chain.target, chain.dialer)
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(MaterialButton(context, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
                    setText(R.string.proxy_chain_remove)
                    setOnClickListener { clicked(Request.Remove(chain.target)) }
                })
            })
        }
    }

    /** Asks for a proxy and the proxy it should dial through, then sends [Request.Set]. */
    fun showSetDialog() {
        fun picker(hint: Int) = AutoCompleteTextView(context).apply {
            setHint(hint)
            threshold = 0
            setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, proxyNames))
        }
        val target = picker(R.string.proxy_chain_target)
        val dialer = picker(R.string.proxy_chain_dialer)
        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            addView(target)
            addView(dialer)
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.proxy_chain_set)
            .setView(body)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val t = target.text.toString().trim()
                val d = dialer.text.toString().trim()
                if (t.isNotEmpty() && d.isNotEmpty()) clicked(Request.Set(t, d))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
