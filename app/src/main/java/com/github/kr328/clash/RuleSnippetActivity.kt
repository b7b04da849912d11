/*
 * Shows the active profile's rule providers as a grid of cards and passes update requests from the
 * design to the running Clash core. main first tries to hand off to the rules hub. Only when no
 * profile UUID is found does it build the design, fill the grid once, and then loop on the
 * design's request channel until the coroutine is cancelled. The grid comes from the profile's
 * saved rule state, decoded from JSON, with per-provider entry counts computed on the IO
 * dispatcher. Requests arrive as an alias string and are passed to updateRuleSets.
 */
package com.github.kr328.clash

import android.view.Gravity
import android.widget.TextView
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.RuleSnippetDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.util.Locale

class RuleSnippetActivity : BaseActivity<RuleSnippetDesign>() {
    /**
     * With ignoreUnknownKeys, fields in the saved rule state that RuleState does not declare do
     * not make decoding fail; any other decoding error is absorbed by runCatching in
     * refreshExistingProviders.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    override suspend fun main() {
        // When the redirect happens the activity is already finishing, so no design is created.
        if (redirectToRulesHub()) return

        val design = RuleSnippetDesign(this)
        setContentDesign(design)
        // The grid is filled once before the loop and is not rebuilt after an update request.
        refreshExistingProviders(design)

        // Each iteration waits for one request and handles it to completion before receiving the
        // next, so two updates never run at the same time.
        while (isActive) {
            select<Unit> {
                design.requests.onReceive {
                    updateRuleProviders(design, it)
                }
            }
        }
    }

    // Returns true when the activity was handed over to the rules hub and finished.
    private suspend fun redirectToRulesHub(): Boolean {
        // The UUID from the launching intent takes priority and the profile query is the fallback;
        // if both are null the activity stays and shows its own content.
        val uuid =
            intent.uuid
                ?: withProfile { queryUuid() }
                ?: return false

        val hubIntent = RulesHubActivity::class.intent
        hubIntent.setUUID(uuid)
        // The hub gets the same UUID plus an expand_providers flag set to true, and finish()
        // removes this activity so going back from the hub does not return here.
        startActivity(hubIntent.putExtra("expand_providers", true))
        finish()
        return true
    }

    /**
     * The core must be running for the update, so the broadcast flag is checked first and a hint
     * toast is shown instead of calling it.
     */
    private suspend fun updateRuleProviders(design: RuleSnippetDesign, alias: String) {
        if (!Remote.broadcasts.clashRunning) {
            design.showToast(R.string.rule_rule_sets_need_vpn, ToastDuration.Long)
            return
        }

        try {
            // Any Exception from this call is caught and shown as a toast, so the request loop in
            // main keeps running.
            withClash { updateRuleSets(alias) }
            design.showToast(R.string.rule_rule_sets_update_all_ok, ToastDuration.Long)
        } catch (e: Exception) {
            design.showExceptionToast(e)
        }
    }

    /**
     * Each lookup step (UUID, raw state, JSON decode) returns silently on null or failure, leaving
     * the container and the design fields untouched.
     */
    private suspend fun refreshExistingProviders(design: RuleSnippetDesign) {
        val uuid =
            withProfile { queryUuid() } ?: return

        val rawState =
            withProfile { queryRuleState(uuid) } ?: return

        val state =
            runCatching {
                    json.decodeFromString(RuleState.serializer(), rawState)
                }
                .getOrNull()
                ?: return

        // Counting runs on the IO dispatcher; the views below are built back on the caller's
        // context after withContext returns.
        val entryCounts =
            withContext(Dispatchers.IO) {
                countProviderEntries(state, uuid)
            }

        // These are stored on the design before the views are built because the loop below reads
        // existingProviders and providerEntryCounts back from the design.
        design.existingProviders = state.providers
        design.providerEntryCounts = entryCounts
        val container = design.binding.providerItemsContainer
        // Old rows are cleared so a repeated call does not add a second grid.
        container.removeAllViews()

        val context = design.context
        // An empty provider list shows a single dimmed hint instead of rows.
        if (design.existingProviders.isEmpty()) {
            val empty =
                android.widget.TextView(context).apply {
                    text = context.getString(R.string.rule_existing_providers_empty)
                    textSize = 12f
                    alpha = 0.7f
                }
            container.addView(empty)
            return
        }

        // Number of cards per row depends on the screen width.
        val spanCount =
            when {
                // For example, a 700dp wide screen fails the 840 test and matches 600, giving 2
                // cards per row; below 600dp each card gets a row of its own.
                context.resources.configuration.screenWidthDp >= 840 -> 4
                context.resources.configuration.screenWidthDp >= 600 -> 2
                else -> 1
            }

        // chunked splits the providers into rows of spanCount; with 5 providers and spanCount 2,
        // the rows hold 2, 2 and 1 items.
        design.existingProviders
            .chunked(spanCount)
            .forEach { rowItems ->
                val row =
                    android.widget.LinearLayout(context).apply {
                        orientation = android.widget.LinearLayout.HORIZONTAL
                        // Baseline alignment is off so cards in a row are not shifted to line up
                        // their text baselines.
                        isBaselineAligned = false
                    }

                rowItems.forEach { item ->
                    val itemLayout =
                        android.widget.LinearLayout(context).apply {
                            orientation = android.widget.LinearLayout.VERTICAL
                            setPadding(design.dp(14), design.dp(12), design.dp(12), design.dp(12))
                        }

                    val headerRow =
                        android.widget.LinearLayout(context).apply {
                            orientation = android.widget.LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                        }

                    val name =
                        TextView(context).apply {
                            text = item.name
                            setTextAppearance(R.style.TextAppearance_App_TitleSmall)
                            setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface))
                            maxLines = 1
                            ellipsize = android.text.TextUtils.TruncateAt.END
                            // Zero width with weight 1 lets the name take all the space beside the
                            // fixed-size button, so long names are ellipsized instead of pushing
                            // the button out.
                            layoutParams =
                                android.widget.LinearLayout.LayoutParams(
                                    0,
                                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                                    1f,
                                )
                        }
                    headerRow.addView(name)

                    val description = context.getString(R.string.update)
                    val updateButton =
                        MaterialButton(
                                context,
                                null,
                                com.google.android.material.R.attr.materialButtonOutlinedStyle,
                            )
                            .apply {
                                // The button shows only an icon; zeroing the minimum sizes, insets
                                // and icon padding lets the 40x36 dp layout params set its real
                                // size, and the update string goes into contentDescription for
                                // accessibility.
                                text = ""
                                setIconResource(R.drawable.ic_baseline_sync)
                                contentDescription = description
                                minWidth = 0
                                minimumWidth = 0
                                minHeight = 0
                                minimumHeight = 0
                                insetTop = 0
                                insetBottom = 0
                                iconPadding = 0
                                iconGravity =
                                    com.google.android.material.button.MaterialButton.ICON_GRAVITY_TEXT_START
                                setPadding(design.dp(10), 0, design.dp(10), 0)
                                layoutParams =
                                    android.widget.LinearLayout.LayoutParams(design.dp(40), design.dp(36)).apply {
                                        marginStart = design.dp(6)
                                    }
                                // The click passes this card's provider item to the design instead
                                // of being handled here.
                                setOnClickListener { design.providerUpdateClick(item) }
                            }
                    headerRow.addView(updateButton)
                    itemLayout.addView(headerRow)

                    // Providers with a blank url get no URL line.
                    if (item.url.isNotBlank()) {
                        val url =
                            TextView(context).apply {
                                text = item.url
                                setPadding(0, design.dp(8), 0, 0)
                                setTextAppearance(R.style.TextAppearance_App_BodySmall)
                                setTextColor(
                                    MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurfaceVariant)
                                )
                                maxLines = 2
                                ellipsize = android.text.TextUtils.TruncateAt.MIDDLE
                                setTextIsSelectable(true)
                            }
                        itemLayout.addView(url)
                    }

                    val entries =
                        TextView(context).apply {
                            // Only the first letter of behavior is capitalized and an empty
                            // behavior stays empty; behavior domain with type http gives Domain ·
                            // HTTP, plus an entries part when the count map has this provider's
                            // name. Locale.ROOT keeps the uppercasing independent of the device
                            // language.
                            val behavior =
                                item.behavior.takeIf { it.isNotEmpty() }?.replaceFirstChar { it.uppercaseChar() }
                                    ?: item.behavior
                            val parts = mutableListOf(
                                behavior,
                                item.type.uppercase(Locale.ROOT),
                            )
                            // A provider missing from the count map simply has no entries part.
                            design.providerEntryCounts[item.name]?.let {
                                parts.add(context.getString(R.string.rule_provider_entries_fmt, it.toString()))
                            }
                            text =
                                parts.joinToString(" · ")
                            setPadding(0, design.dp(8), 0, 0)
                            setTextAppearance(R.style.TextAppearance_App_BodySmall)
                            setTextColor(
                                MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurfaceVariant)
                            )
                            maxLines = 1
                            ellipsize = android.text.TextUtils.TruncateAt.END
                        }
                    itemLayout.addView(entries)

                    val card =
                        com.google.android.material.card.MaterialCardView(context, null).apply {
                            radius = 18f
                            cardElevation = 0f
                            setCardBackgroundColor(
                                MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurfaceContainer)
                            )
                            strokeWidth = 1
                            strokeColor =
                                MaterialColors.getColor(this, com.google.android.material.R.attr.colorOutlineVariant)
                            addView(itemLayout)
                            // Zero width with weight 1 splits the row into equal slots, one per
                            // spanCount; the top and end margins set the space between cards.
                            layoutParams =
                                android.widget.LinearLayout.LayoutParams(
                                        0,
                                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                                        1f,
                                    )
                                    .apply { setMargins(0, design.dp(10), design.dp(10), 0) }
                        }

                    row.addView(card)
                }

                // Spacers with the same weight and margins fill the empty slots of a short last
                // row, so its cards keep the width of cards in full rows; one item with spanCount
                // 2 adds one spacer.
                repeat(spanCount - rowItems.size) {
                    val spacer =
                        android.view.View(context).apply {
                            layoutParams =
                                android.widget.LinearLayout.LayoutParams(0, 1, 1f).apply {
                                    setMargins(0, design.dp(10), design.dp(10), 0)
                                }
                        }
                    row.addView(spacer)
                }

                container.addView(row)
            }
    }
}
