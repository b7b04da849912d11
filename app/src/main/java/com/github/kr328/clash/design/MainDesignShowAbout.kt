/*
 * Builds and shows the About bottom sheet for MainDesign on the main thread. It inflates the about
 * layout and fills in the version strings. When the brand manifest has an identity, it rewrites
 * the header and adds one link chip per available URL. The update button goes into a disabled
 * loading state and clears the status line before invoking the caller's callback, which gets a
 * setter for each. While the sheet is visible, MainDesign.Request.OpenAbout sits in
 * clickGuard.openActions; both the dismiss listener and the show failure path remove it and
 * reapply the power visuals.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.github.kr328.clash.design.branding.BrandLogoBinder
import com.github.kr328.clash.design.databinding.DesignAboutBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loading disables the button, dims it to 65% opacity and shows the checking label; passing false
 * restores full opacity, enabling and the normal label.
 */
internal fun setLoading(view: MaterialButton, loading: Boolean) {
    view.isEnabled = !loading
    view.alpha = if (loading) 0.65f else 1f
    view.text = view.context.getString(
        if (loading) R.string.about_checking_updates else R.string.about_check_updates,
    )
}

/**
 * Null and blank text both end up hidden, so passing null is how the status line is cleared;
 * whitespace-only text is set but stays invisible.
 */
private fun showStatus(view: TextView, text: String?) {
    view.text = text.orEmpty()
    view.isVisible = !text.isNullOrBlank()
}

/**
 * Callable from any coroutine context, since all view work is switched to Dispatchers.Main; a null
 * or blank initialUpdateStatus starts with the status line hidden.
 */
suspend fun MainDesign.showAbout(
    onCheckUpdates: ((Boolean) -> Unit, (String?) -> Unit) -> Unit,
    initialUpdateStatus: String?,
    versionName: String,
    coreVersion: String,
) {
    withContext(Dispatchers.Main) {
        // Don't open a second About dialog while one is already showing.
        if (MainDesign.Request.OpenAbout in clickGuard.openActions) return@withContext
        val binding = DesignAboutBinding.inflate(LayoutInflater.from(context))

        binding.versionName = versionName
        binding.coreVersion = coreVersion

        // Any exception from the package manager lookup is swallowed, leaving the image the layout
        // already holds.
        runCatching {
            binding.aboutAppIcon.setImageDrawable(
                context.packageManager.getApplicationIcon(context.packageName),
            )
        }

        val dialog = BottomSheetDialog(context)
        dialog.setContentView(binding.root)

        // Branded header: swap the title and logo and add link chips from the manifest's URL fields.
        if (brandHolder.manifest.hasBrandIdentity()) {
            val manifest = brandHolder.manifest
            // Each manifest field is applied only when non-blank; a name replaces the default
            // subtitle with the powered-by line.
            manifest.name?.takeIf { it.isNotBlank() }?.let { name ->
                binding.aboutBrandName.text = name
                binding.aboutDefaultSubtitle.visibility = View.GONE
                binding.aboutBrandPoweredBy.visibility = View.VISIBLE
            }
            manifest.tagline?.takeIf { it.isNotBlank() }?.let { tagline ->
                binding.aboutBrandTagline.text = tagline
                binding.aboutBrandTagline.visibility = View.VISIBLE
            }
            // Show the brand logo in place of the app icon.
            brandHolder.logoPath?.let { path ->
                BrandLogoBinder.bind(binding.aboutAppIcon, path)
            }

            // Show who is logged in when the manifest carries a display name.
            manifest.userDisplayName?.takeIf { it.isNotBlank() }?.let { name ->
                val localized = context.getString(R.string.about_brand_logged_in_as, name)
                binding.aboutBrandUserDisplayName.text = localized
                binding.aboutBrandUserDisplayName.visibility = View.VISIBLE
            }

            val chipsContainer = binding.aboutBrandLinks
            // Cleared before filling so the container holds only chips built in this call.
            chipsContainer.removeAllViews()

            // List order is the on-screen chip order. Only the cabinet entry rejects blank URLs;
            // the others are dropped just when null. With cabinetUrl null and a non-blank profile
            // page, the cabinet chip opens the profile page.
            val chips: List<Pair<String, Int>> = listOf(
                // Cabinet link, falling back to the profile's web page.
                (manifest.cabinetUrl?.takeIf { it.isNotBlank() }
                    ?: uiStore.profileWebPageUrl.takeIf { it.isNotBlank() })
                    ?.let { it to R.string.about_brand_cabinet },
                manifest.websiteUrl?.let { it to R.string.about_brand_website },
                manifest.supportUrl?.let { it to R.string.about_brand_support },
                manifest.telegramUrl?.let { it to R.string.about_brand_telegram },
                manifest.botUrl?.let { it to R.string.about_brand_bot },
                manifest.helpUrl?.let { it to R.string.about_brand_help },
                manifest.privacyUrl?.let { it to R.string.about_brand_privacy },
                manifest.termsUrl?.let { it to R.string.about_brand_terms },
                manifest.statusUrl?.let { it to R.string.about_brand_status },
            ).filterNotNull()

            // Divider and container are hidden together so an empty link row leaves no gap.
            if (chips.isEmpty()) {
                binding.aboutBrandDivider.visibility = View.GONE
                chipsContainer.visibility = View.GONE
            } else {
                binding.aboutBrandDivider.visibility = View.VISIBLE
                chipsContainer.visibility = View.VISIBLE
                chips.forEach { (url, labelRes) ->
                    // Compact link chip: 28dp min height, 10dp horizontal padding, small label.
                    val chip = Chip(context).apply {
                        text = context.getString(labelRes)
                        isClickable = true
                        isCheckable = false
                        // Drop the implicit 48dp touch target so the chip keeps the size set below.
                        setEnsureMinTouchTargetSize(false)
                        // The dp values are multiplied by screen density to get pixels; at density
                        // 2.75, 28dp gives 77px, and toInt truncates any fraction.
                        minHeight = (28 * resources.displayMetrics.density).toInt()
                        chipMinHeight = 28 * resources.displayMetrics.density
                        setChipStartPadding(10 * resources.displayMetrics.density)
                        setChipEndPadding(10 * resources.displayMetrics.density)
                        // With zero text padding, the 10dp chip padding is the only space on each
                        // side of the label.
                        textStartPadding = 0f
                        textEndPadding = 0f
                        setTextAppearance(R.style.TextAppearance_App_LabelSmall)
                        setOnClickListener {
                            // Each listener captures the url destructured for its own chip.
                            openWebUrl(this, url)
                        }
                    }
                    chipsContainer.addView(chip)
                }
            }

            // Renew button, hidden when the manifest has no renew URL.
            val renewButton = binding.aboutBrandRenewButton
            val renewUrl = manifest.renewUrl
            // A null or blank renew URL hides the button, so no click listener is set in that
            // case.
            if (!renewUrl.isNullOrBlank()) {
                renewButton.visibility = View.VISIBLE
                renewButton.setOnClickListener {
                    openWebUrl(root, renewUrl)
                }
            } else {
                renewButton.visibility = View.GONE
            }
        }

        // Project repository link, shown in every build.
        binding.aboutGithubIcon.visibility = View.VISIBLE
        binding.aboutGithubIcon.setOnClickListener {
            openWebUrl(it, "https://github.com/example-project")
        }

        // Always visible and always opens the TelegramChannelUrl constant.
        binding.aboutTelegramIcon.visibility = View.VISIBLE
        binding.aboutTelegramIcon.setOnClickListener {
            openWebUrl(it, TelegramChannelUrl)
        }

        // Support button, shown when the store has a support URL.
        uiStore.supportUrl.takeIf { it.isNotBlank() }?.let { url ->
            binding.aboutSupportButton.visibility = View.VISIBLE
            // When the store's support URL is blank, the button keeps its layout state; otherwise
            // its label is set and its icon removed.
            @StringRes
            val labelRes = R.string.about_support
            binding.aboutSupportButton.text = binding.aboutSupportButton.context.getString(labelRes)
            binding.aboutSupportButton.icon = null
            binding.aboutSupportButton.setOnClickListener { openWebUrl(it, url) }
        }

        val statusView = binding.aboutUpdateStatus
        showStatus(statusView, initialUpdateStatus)
        val updateButton = binding.aboutCheckUpdatesButton
        // Calls the callback as it was passed to showAbout, with the button's loading switch and
        // the status line's setter.
        val capturedUpdateCallback = onCheckUpdates
        updateButton.visibility = View.VISIBLE
        updateButton.setOnClickListener {
            // The button is disabled before the callback runs, so further taps cannot start
            // another check while this one is pending.
            setLoading(updateButton as MaterialButton, true)
            showStatus(statusView, null)
            capturedUpdateCallback(MainDesignShowAboutSetLoading(updateButton)) { showStatus(statusView, it) }
        }

        // Mark About as open; bail out if it already is.
        if (!clickGuard.openActions.add(MainDesign.Request.OpenAbout)) return@withContext
        // Dismissal removes the open mark so a later About request can proceed, and reapplies the
        // power visuals.
        dialog.setOnDismissListener {
            clickGuard.openActions.remove(MainDesign.Request.OpenAbout)
            applyPowerVisuals()
        }
        try {
            dialog.show()
        } catch (e: Throwable) {
            // Showing failed: release the open mark and restore the visuals, then rethrow.
            clickGuard.openActions.remove(MainDesign.Request.OpenAbout)
            applyPowerVisuals()
            throw e
        }
    }
}

/**
 * Telegram channel opened from the About panel.
 */
private const val TelegramChannelUrl = "https://t.me/example_channel"
