/*
 * The theme settings screen: night mode, dynamic colours, the colour palette (or a custom accent),
 * true black, the text weight and the home background, plus a reset. Each choice is stored in
 * UiStore at once; the choices that change how screens look ask the activity to rebuild them
 * ([Request.ReCreateAllActivities] includes this screen, [Request.ReCreateOtherActivities] does
 * not). The night mode goes to AppCompat, which rebuilds the screens itself.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.github.kr328.clash.design.branding.BrandThemeApplier
import com.github.kr328.clash.design.databinding.DesignThemeSettingsBinding
import com.github.kr328.clash.design.model.DarkMode
import com.github.kr328.clash.design.model.HomeBackgroundStyle
import com.github.kr328.clash.design.model.ThemeFontWeight
import com.github.kr328.clash.design.model.ThemePalette
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.resolveThemedColor
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R

class ThemeSettingsDesign(
    context: Context,
    /** Where the theme choices are stored. */
    @JvmField val uiStore: UiStore,
) : Design<ThemeSettingsDesign.Request>(context) {
    /** Which screens the activity rebuilds after a change. */
    enum class Request {
        ReCreateAllActivities,
        ReCreateOtherActivities,
    }

    /** The screen's views. */
    val binding = DesignThemeSettingsBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    /** Whether the next rebuild request also rebuilds this screen; the posted request clears it. */
    var pendingRecreateIncludesHost = false

    private val paletteButtons = ThemePalette.entries.associateWith { palette ->
        paletteButton(paletteLabel(palette), paletteColor(palette))
    }

    private val customAccentButton = paletteButton(R.string.theme_custom_accent, uiStore.customAccent)

    init {
        binding.surface = surface
        binding.header.screenTitle.setText(R.string.theme_settings)

        binding.themeModeGroup.check(
            when (uiStore.darkMode) {
                DarkMode.Auto -> R.id.theme_mode_auto
                DarkMode.ForceLight -> R.id.theme_mode_light
                DarkMode.ForceDark -> R.id.theme_mode_dark
            },
        )
        binding.themeModeGroup.addOnButtonCheckedListener { _, id, checked ->
            if (checked) setDarkMode(
                when (id) {
                    R.id.theme_mode_light -> DarkMode.ForceLight
                    R.id.theme_mode_dark -> DarkMode.ForceDark
                    else -> DarkMode.Auto
                },
            )
        }

        binding.dynamicColorSwitch.isChecked = uiStore.dynamicColors
        binding.dynamicColorSwitch.setOnCheckedChangeListener { _, checked ->
            if (checked == uiStore.dynamicColors) return@setOnCheckedChangeListener
            uiStore.dynamicColors = checked
            updatePaletteEnabled()
            recreateAll()
        }

        paletteButtons.forEach { (palette, button) -> button.setOnClickListener { choosePalette(palette) } }
        customAccentButton.setOnClickListener { showCustomAccentDialog(this) }
        updatePaletteEnabled()
        updatePaletteSelection()

        binding.trueBlackSwitch.isChecked = uiStore.trueBlack
        binding.trueBlackSwitch.setOnCheckedChangeListener { _, checked ->
            if (checked == uiStore.trueBlack) return@setOnCheckedChangeListener
            uiStore.trueBlack = checked
            recreateAll()
        }

        binding.fontWeightGroup.check(
            when (uiStore.themeFontWeight) {
                ThemeFontWeight.Default -> R.id.font_weight_default
                ThemeFontWeight.Medium -> R.id.font_weight_medium
                ThemeFontWeight.SemiBold -> R.id.font_weight_semibold
                ThemeFontWeight.Bold -> R.id.font_weight_bold
            },
        )
        binding.fontWeightGroup.addOnButtonCheckedListener { _, id, checked ->
            val weight = when (id) {
                R.id.font_weight_medium -> ThemeFontWeight.Medium
                R.id.font_weight_semibold -> ThemeFontWeight.SemiBold
                R.id.font_weight_bold -> ThemeFontWeight.Bold
                else -> ThemeFontWeight.Default
            }
            if (checked && weight != uiStore.themeFontWeight) {
                uiStore.themeFontWeight = weight
                recreateAll()
            }
        }

        binding.homeBackgroundGroup.check(homeBackgroundButton(uiStore.homeBackgroundStyle))
        binding.homeBackgroundGroup.addOnButtonCheckedListener { _, id, checked ->
            val style = when (id) {
                R.id.home_background_preview -> HomeBackgroundStyle.Preview
                R.id.home_background_sloth -> HomeBackgroundStyle.Sloth
                else -> HomeBackgroundStyle.Material
            }
            val old = uiStore.homeBackgroundStyle
            if (!checked || style == old) return@addOnButtonCheckedListener
            uiStore.homeBackgroundStyle = style
            updatePaletteEnabled()
            // The Sloth look themes every screen; the other styles only change the home page.
            if (style == HomeBackgroundStyle.Sloth || old == HomeBackgroundStyle.Sloth) recreateAll() else recreateOthers()
        }

        binding.resetThemeButton.setOnClickListener { reset() }
    }

    /** Dims the palettes while dynamic colours or the Sloth look decide the colours instead. */
    fun updatePaletteEnabled() {
        val overridden = uiStore.dynamicColors || uiStore.homeBackgroundStyle == HomeBackgroundStyle.Sloth
        binding.themePaletteGrid.alpha = if (overridden) 0.5f else 1f
    }

    /** Checks the stored palette, or the custom accent when one is set. */
    fun updatePaletteSelection() {
        val accent = uiStore.customAccent
        paletteButtons.forEach { (palette, button) -> button.isChecked = accent == null && palette == uiStore.themePalette }
        customAccentButton.isChecked = accent != null
        if (accent != null) customAccentButton.backgroundTintList = ColorStateList.valueOf(accent)
    }

    /** Rebuilds every screen, this one too. */
    fun recreateAll() {
        pendingRecreateIncludesHost = true
        postRecreate()
    }

    /** Rebuilds the other screens. */
    fun recreateOthers() {
        postRecreate()
    }

    /** Sends the rebuild request once the current click has finished. */
    private fun postRecreate() {
        root.post {
            // Read and cleared before sending so a repeated run does not resend the host
            // recreate request.
            val allActivities = pendingRecreateIncludesHost
            pendingRecreateIncludesHost = false
            requests.trySend(if (allActivities) Request.ReCreateAllActivities else Request.ReCreateOtherActivities)
        }
    }

    /**
     * Makes [palette] the app's colours: dynamic colours and the Sloth look (which would hide it)
     * are switched off, and a custom accent is dropped.
     */
    private fun choosePalette(palette: ThemePalette) {
        if (uiStore.dynamicColors) {
            uiStore.dynamicColors = false
            binding.dynamicColorSwitch.isChecked = false
        }
        if (uiStore.homeBackgroundStyle == HomeBackgroundStyle.Sloth) {
            uiStore.homeBackgroundStyle = HomeBackgroundStyle.Preview
            binding.homeBackgroundGroup.check(R.id.home_background_preview)
        }
        uiStore.customAccent = null
        uiStore.themePalette = palette
        updatePaletteEnabled(); updatePaletteSelection()
        // Called after all store writes, so whatever it rebuilds sees the final palette and
        // options.
        recreateAll()
    }

    /** Stores [mode] and hands it to AppCompat, which rebuilds the screens in it. */
    private fun setDarkMode(mode: DarkMode) {
        if (mode == uiStore.darkMode) return
        uiStore.darkMode = mode
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                DarkMode.Auto -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                DarkMode.ForceLight -> AppCompatDelegate.MODE_NIGHT_NO
                DarkMode.ForceDark -> AppCompatDelegate.MODE_NIGHT_YES
            },
        )
    }

    /** Puts every theme choice back to its default. */
    private fun reset() {
        uiStore.themePalette = ThemePalette.Default
        uiStore.customAccent = null
        uiStore.dynamicColors = false
        uiStore.trueBlack = false
        uiStore.themeFontWeight = ThemeFontWeight.Default
        uiStore.homeBackgroundStyle = HomeBackgroundStyle.Material
        binding.dynamicColorSwitch.isChecked = false
        binding.trueBlackSwitch.isChecked = false
        binding.fontWeightGroup.check(R.id.font_weight_default)
        binding.homeBackgroundGroup.check(R.id.home_background_material)
        updatePaletteEnabled(); updatePaletteSelection()
        recreateAll()
        binding.themeModeGroup.check(R.id.theme_mode_auto)
    }

    private fun homeBackgroundButton(style: HomeBackgroundStyle): Int = when (style) {
        HomeBackgroundStyle.Material -> R.id.home_background_material
        HomeBackgroundStyle.Preview -> R.id.home_background_preview
        HomeBackgroundStyle.Sloth -> R.id.home_background_sloth
    }

    private fun paletteLabel(palette: ThemePalette): Int = when (palette) {
        ThemePalette.Default -> R.string.theme_palette_default
        ThemePalette.Blue -> R.string.theme_palette_blue
        ThemePalette.Green -> R.string.theme_palette_green
        ThemePalette.Orange -> R.string.theme_palette_orange
        ThemePalette.Purple -> R.string.theme_palette_purple
    }

    /** The primary colour [palette] gives in the screen's current day or night. */
    private fun paletteColor(palette: ThemePalette): Int {
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val overlay = BrandThemeApplier.paletteOverlay(palette, night)
            ?: return context.resolveThemedColor(androidx.appcompat.R.attr.colorPrimary)
        return ContextThemeWrapper(context, overlay).resolveThemedColor(androidx.appcompat.R.attr.colorPrimary)
    }

    /** A checkable cell of the palette grid tinted with [color] (none: the theme's). */
    private fun paletteButton(label: Int, color: Int?): MaterialButton =
        MaterialButton(context).apply {
            setText(label)
            isCheckable = true
            if (color != null) backgroundTintList = ColorStateList.valueOf(color)
            binding.themePaletteGrid.addView(this)
        }
}
