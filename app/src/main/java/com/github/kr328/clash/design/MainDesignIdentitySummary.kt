/*
 * The identity line of the main screen's Settings page: the start of the hardware id the app sends
 * with subscription fetches; a tap on it opens the subscription identity screen.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.common.util.SubscriptionRequestHeaders
import com.nemu.clashfest.clash.alpha.R

/** Shows the hardware id's first characters on the Settings page; a tap runs [open]. */
fun MainDesign.bindIdentitySummary(open: () -> Unit) {
    val hwid = SubscriptionRequestHeaders.headerMap(context)["x-hwid"].orEmpty()
    binding.mainSettingsIdentitySummary.text =
        context.getString(R.string.subscription_identity_summary, hwid.take(8))
    binding.mainSettingsIdentitySummary.setOnClickListener { open() }
}
