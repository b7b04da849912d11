/*
 * The usage line of a profile row: traffic used of the subscription's total (or unlimited) and the
 * days left until it expires, as the subscription reported them; hidden when it reported none.
 */
package com.github.kr328.clash.design.adapter

import android.text.format.Formatter
import android.view.View
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R

/** Fills the usage summary and expiry chip of the row from [profile]. */
fun AdapterProfileBinding.bindUsage(profile: Profile) {
    val context = root.context
    val used = profile.upload + profile.download
    val hasUsage = profile.total > 0 || used > 0
    usageSummary.text = if (!hasUsage) null else "${Formatter.formatFileSize(context, used)} / " +
        if (profile.total < 2) context.getString(R.string.sub_announcement_unlimited)
        else Formatter.formatFileSize(context, profile.total)
    usageSummary.visibility = if (hasUsage) View.VISIBLE else View.GONE

    // expire is in milliseconds; a started day counts as a whole one, a past date as 0.
    val daysLeft = if (profile.expire <= 0) null
    else ((profile.expire - System.currentTimeMillis()).coerceAtLeast(0) + 86_399_999) / 86_400_000
    expiryChip.text = daysLeft?.let { "${context.getString(R.string.sub_announcement_days_left)} $it" }
    expiryChip.visibility = if (daysLeft != null) View.VISIBLE else View.GONE
}
