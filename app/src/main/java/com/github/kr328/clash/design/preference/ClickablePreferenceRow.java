/*
 * Clickable preference row backed by a view binding: the binding's root is the row view, and
 * title, summary and icon are written straight into its child views. Clicks are attached to the
 * root, the enabled state changes interactivity and opacity together, and visibility is passed on
 * to PreferenceKt.setVisible.
 */
package com.github.kr328.clash.design.preference;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.kr328.clash.design.databinding.PreferenceClickableBinding;

import kotlin.jvm.functions.Function0;

public final class ClickablePreferenceRow implements ClickablePreference {
    public final PreferenceClickableBinding binding;

    public ClickablePreferenceRow(PreferenceClickableBinding binding) {
        this.binding = binding;
    }

    @Override // com.github.kr328.clash.design.preference.ClickablePreference
    public final void clicked(Function0 function0) {
        // A view holds only one click listener, so each call replaces the previous one and only
        // the last function0 given is kept.
        this.binding.getRoot().setOnClickListener(v -> function0.invoke());
    }

    @Override // com.github.kr328.clash.design.preference.Preference
    public final View getView() {
        return this.binding.getRoot();
    }

    @Override // com.github.kr328.clash.design.preference.Preference
    public final void setEnabled(boolean enabled) {
        // Enabled, clickable and focusable are switched together so a disabled row neither takes
        // taps nor focus; alpha 0.33 dims it to a third of full opacity.
        getView().setEnabled(enabled);
        getView().setClickable(enabled);
        getView().setFocusable(enabled);
        getView().setAlpha(enabled ? 1.0f : 0.33f);
    }

    @Override // com.github.kr328.clash.design.preference.ClickablePreference
    public final void setIcon(Drawable drawable) {
        this.binding.iconImage.setImageDrawable(drawable);
    }

    @Override // com.github.kr328.clash.design.preference.ClickablePreference
    public final void setSummary(CharSequence charSequence) {
        PreferenceClickableBinding preferenceClickableBinding = this.binding;
        preferenceClickableBinding.summaryView.setText(charSequence);
        // A null summary hides the view so no empty line sits under the title; an empty string,
        // unlike null, keeps it shown.
        preferenceClickableBinding.summaryView.setVisibility(charSequence == null ? View.GONE : View.VISIBLE);
    }

    @Override // com.github.kr328.clash.design.preference.ClickablePreference
    public final void setTitle(CharSequence charSequence) {
        this.binding.titleView.setText(charSequence);
    }

    @Override // com.github.kr328.clash.design.preference.Preference
    public final void setVisible(boolean visible) {
        PreferenceKt.setVisible(this, visible);
    }
}
