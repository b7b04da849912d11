/*
 * The routing hub: three cards that open the rules hub, the proxy chain screen and per-app
 * routing. Each card sends its request to the activity.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.design.databinding.DesignRoutingHubBinding
import com.google.android.material.card.MaterialCardView
import com.nemu.clashfest.clash.alpha.R

/**
 * The three cards are built once in init; each is wired to its own request, so a card's click
 * reaches the activity only through clicked().
 */
class RoutingHubDesign(context: Context) : Design<RoutingHubDesign.Request>(context) {
    /**
     * One value per card, in the order the cards are filled in init.
     */
    enum class Request {
        OpenRules,
        OpenProxyChain,
        OpenPerApp,
    }

    val binding = DesignRoutingHubBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        // The header's title is set here rather than from the layout.
        binding.header.screenTitle.setText(R.string.routing_hub_title)
        card(binding.cardRules, R.string.routing_hub_rules, R.string.routing_hub_rules_summary, Request.OpenRules)
        card(binding.cardProxyChain, R.string.routing_hub_proxy_chain, R.string.routing_hub_proxy_chain_summary, Request.OpenProxyChain)
        card(binding.cardPerApp, R.string.routing_hub_per_app, R.string.routing_hub_per_app_summary, Request.OpenPerApp)
    }

    /** Fills [card] with its [title] and [summary] and makes it send [request]. */
    private fun card(card: MaterialCardView, title: Int, summary: Int, request: Request) {
        // 16 dp converted to pixels; at a density of 2.0 this is 32 px, and toInt drops any
        // fraction.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        // Each call adds a new vertical block of title above summary, so filling the same card
        // twice would show two blocks.
        card.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply {
                setText(title)
                setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleMedium)
            })
            addView(TextView(context).apply { setText(summary) })
        })
        // The listener is on the whole card, so a tap anywhere on it sends the request.
        card.setOnClickListener { clicked(request) }
    }
}
