/*
 * Applies a BrandHolder's manifest and logo path to the main screen in three stages. First it
 * paints the masthead and re-runs the power, tab and global-mode reconciliation helpers. Next,
 * only when the manifest has a brand identity, it rebuilds the operator panel: header, greeting,
 * Renew and Cabinet buttons, and the grouped link rail. Last, it always pushes the manifest,
 * primary proxy group and proxy group layout into both profile adapters. Those adapters are
 * refreshed only when a tracked value actually differs.
 */
package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.design.branding.BrandHolder
import com.nemu.clashfest.clash.alpha.R

/**
 * Paint a [BrandHolder] into every brand-bearing surface:
 *
 *  * Masthead (logo + wordmark + tagline, power visuals, tab visibility,
 *    global-mode visibility).
 *  * Operator panel — logo, operator name, tagline, greeting,
 *    Renew button, Cabinet button, brand link rail grouped into
 *    Contact / Help / Legal sections.
 *  * Both profile adapters (brand manifest, primary proxy group and
 *    proxy group layout).
 */
internal fun MainDesign.applyBrandHolder(holder: BrandHolder) {
    brandHolder = holder
    val identity = holder.manifest

    // Masthead: logo + wordmark + tagline.
    binding.mainHeaderLogo.let { logoView ->
        val logo = holder.logoPath
        // With no logo path, the drawable is cleared as well as hidden, so an earlier brand's logo
        // cannot stay in the view.
        if (logo != null) {
            com.github.kr328.clash.design.branding.BrandLogoBinder.bind(logoView, logo)
            logoView.visibility = View.VISIBLE
        } else {
            logoView.setImageDrawable(null)
            logoView.visibility = View.GONE
        }
    }
    // A null or blank name leaves the current title text as it is, whereas a missing tagline hides
    // its view.
    identity.name?.takeIf { it.isNotBlank() }?.let {
        binding.mainHeaderTitle.text = it
    }
    // let returns Unit (not null) after the assignments, so the run branch executes only when the
    // tagline is null or blank.
    identity.tagline?.takeIf { it.isNotBlank() }?.let {
        binding.mainHeaderTagline.text = it
        binding.mainHeaderTagline.visibility = View.VISIBLE
    } ?: run {
        binding.mainHeaderTagline.visibility = View.GONE
    }

    // Power visuals.
    applyPowerVisuals()

    // Manifest-driven tab visibility.
    reconcileTabsForBrand()
    reconcileGlobalModeForBrand()

    // Operator panel rebuild from the freshly applied manifest.
    if (holder.manifest.hasBrandIdentity()) {
                    val manifest = holder.manifest

                    // Header — logo + name + tagline
                    manifest.let { m ->
                        binding.operatorLogo.let { logoView ->
                            val saved = holder.logoPath
                            if (saved != null) {
                                com.github.kr328.clash.design.branding.BrandLogoBinder.bind(logoView, saved)
                                logoView.visibility = android.view.View.VISIBLE
                            } else {
                                logoView.setImageDrawable(null)
                                logoView.visibility = android.view.View.GONE
                            }
                        }
                        // A null or blank operator name falls back to the launch_name_meta string.
                        binding.operatorName.text = m.name?.takeIf { it.isNotBlank() }
                            ?: context.getString(R.string.launch_name_meta)
                    }
                    manifest.tagline?.takeIf { it.isNotBlank() }?.let {
                        binding.operatorTagline.text = it
                        binding.operatorTagline.visibility = android.view.View.VISIBLE
                    } ?: run { binding.operatorTagline.visibility = android.view.View.GONE }

                    // Greeting
                    val greetingText = manifest.greeting?.takeIf { it.isNotBlank() }
                        ?: manifest.userDisplayName?.takeIf { it.isNotBlank() }
                            ?.let { context.getString(R.string.operator_greeting_default, it) }
                    if (greetingText != null) {
                        binding.operatorGreeting.text = greetingText
                        binding.operatorGreeting.visibility = android.view.View.VISIBLE
                    } else {
                        binding.operatorGreeting.visibility = android.view.View.GONE
                    }

                    // Renew button — only when renewUrl present
                    val renewUrl = manifest.renewUrl?.takeIf { it.isNotBlank() }
                    if (renewUrl != null) {
                        binding.operatorRenewButton.visibility = android.view.View.VISIBLE
                        binding.operatorRenewButton.setOnClickListener {
                            // onOpenBrandUrl is read when the button is tapped, so a callback set
                            // after this call is still used, and a null callback makes the tap do
                            // nothing.
                            onOpenBrandUrl?.invoke(renewUrl)
                        }
                    } else {
                        binding.operatorRenewButton.visibility = android.view.View.GONE
                    }

                    // Cabinet — appears when either brand cabinetUrl OR
                    // a user-set WebPage is present.
                    val cabinetUrl = manifest.cabinetUrl?.takeIf { it.isNotBlank() }
                        ?: uiStore.profileWebPageUrl.takeIf { it.isNotBlank() }
                    if (cabinetUrl != null) {
                        binding.operatorCabinetButton.visibility = android.view.View.VISIBLE
                        binding.operatorCabinetButton.setOnClickListener {
                            onOpenBrandUrl?.invoke(cabinetUrl)
                        }
                    } else {
                        binding.operatorCabinetButton.visibility = android.view.View.GONE
                    }

                    // Link rail — grouped by intent.
                    binding.operatorLinks.removeAllViews()

                    // Three topical groups: contact, help, legal.
                    val contactRow = listOfNotNull(
                        manifest.websiteUrl?.let { OperatorLink(R.string.about_brand_website, R.drawable.ic_baseline_language, it) },
                        manifest.supportUrl?.let { OperatorLink(R.string.about_brand_support, R.drawable.ic_baseline_headset_mic, it) },
                        manifest.telegramUrl?.let { OperatorLink(R.string.about_brand_telegram, R.drawable.ic_baseline_campaign, it) },
                        manifest.botUrl?.let { OperatorLink(R.string.about_brand_bot, R.drawable.ic_baseline_subscriptions, it) },
                    )
                    val helpRow = listOfNotNull(
                        manifest.helpUrl?.let { OperatorLink(R.string.about_brand_help, R.drawable.ic_outline_info, it) },
                        manifest.statusUrl?.let { OperatorLink(R.string.about_brand_status, R.drawable.ic_baseline_info, it) },
                    )
                    val legalRow = listOfNotNull(
                        manifest.privacyUrl?.let { OperatorLink(R.string.about_brand_privacy, R.drawable.ic_outline_article, it) },
                        manifest.termsUrl?.let { OperatorLink(R.string.about_brand_terms, R.drawable.ic_baseline_article, it) },
                    )
                    addOperatorGroup(binding.operatorLinks, R.string.operator_group_contact, contactRow)
                    addOperatorGroup(binding.operatorLinks, R.string.operator_group_help, helpRow)
                    addOperatorGroup(binding.operatorLinks, R.string.operator_group_legal, legalRow)
        }

    // Profile adapters: re-bind only when the manifest or primary group changed.
                    val nextManifest = identity
                    // Comparing before assigning lets the adapter skip a full refresh when an
                    // equal manifest is applied again.
                    val unchanged = nextManifest == profileAdapter.brandManifest
                    profileAdapter.brandManifest = nextManifest
                    // The lambda reads onOpenBrandUrl when it is invoked, so it follows later
                    // changes to the design's callback.
                    profileAdapter.onOpenBrandUrl = { url -> onOpenBrandUrl?.invoke(url) }
                    if (!unchanged) profileAdapter.notifyDataSetChanged()
                    val pgName = identity.primaryProxyGroup?.takeIf { it.isNotBlank() }
                    // A blank primaryProxyGroup is stored as null, so blank and missing compare as
                    // equal. If the manifest and the group both changed, the adapter is notified
                    // twice.
                    if (pgName != profileAdapter.primaryProxyGroup) {
                        profileAdapter.primaryProxyGroup = pgName
                        profileAdapter.notifyDataSetChanged()
                    }
                    val tabPgName = identity.primaryProxyGroup?.takeIf { it.isNotBlank() }
                    // The tab adapter keeps its own primaryProxyGroup and is compared on its own,
                    // since its stored value can differ from profileAdapter's.
                    if (tabPgName != tabProfileAdapter.primaryProxyGroup) {
                        tabProfileAdapter.primaryProxyGroup = tabPgName
                        tabProfileAdapter.notifyDataSetChanged()
                    }
                    val brandLayout = identity.proxyGroupLayout
                    // The layout is assigned without calling notifyDataSetChanged here.
                    profileAdapter.proxyGroupLayoutDefault = brandLayout
                    tabProfileAdapter.proxyGroupLayoutDefault = brandLayout
}
