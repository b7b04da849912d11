/*
 * Non-clickable preference row showing tips from a view binding, whose root serves as the row
 * view.
 */
package com.github.kr328.clash.design.preference;

import android.view.View;

import com.github.kr328.clash.design.databinding.PreferenceTipsBinding;

public final class PlainTipsRow implements Preference {
    public final PreferenceTipsBinding binding;

    public PlainTipsRow(PreferenceTipsBinding preferenceTipsBinding) {
        this.binding = preferenceTipsBinding;
    }

    @Override // com.github.kr328.clash.design.preference.Preference
    public final View getView() {
        return this.binding.mRoot;
    }

    @Override // com.github.kr328.clash.design.preference.Preference
    public final void setEnabled(boolean enabled) {
        // Only the root's enabled flag changes; unlike the clickable row, clickability, focus and
        // alpha are left as they are.
        this.binding.mRoot.setEnabled(enabled);
    }

    @Override // com.github.kr328.clash.design.preference.Preference
    public final void setVisible(boolean visible) {
        // Visibility goes through PreferenceKt.setVisible, the same call the clickable row uses.
        PreferenceKt.setVisible(this, visible);
    }
}
