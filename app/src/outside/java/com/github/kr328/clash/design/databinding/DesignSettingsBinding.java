/*
 * Declares the views a settings-screen binding exposes (three cards, a companion icon and summary,
 * an included header and the scroll root) together with the SettingsDesign held in mSelf. The
 * constructor only stores the views handed to it by a subclass, which does the actual binding
 * work.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.SettingsDesign;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.card.MaterialCardView;

public abstract class DesignSettingsBinding extends ViewDataBinding {
    public final MaterialCardView cardDnsHosts;
    public final MaterialCardView cardOverride;
    public final MaterialCardView cardTunnels;
    public final ImageView companionIcon;
    public final TextView companionSummary;
    public final IncludeScreenHeaderBindingImpl header;
    /**
     * Not final and not set in the constructor, so it stays null until assigned, while the view
     * fields never change after construction.
     */
    public SettingsDesign mSelf;
    public final ObservableScrollView scrollRoot;

    public DesignSettingsBinding(DataBindingComponent bindingComponent, View root, MaterialCardView materialCardView, MaterialCardView materialCardView2, MaterialCardView materialCardView3, ImageView imageView, TextView textView, IncludeScreenHeaderBindingImpl includeScreenHeaderBindingImpl, ObservableScrollView observableScrollView) {
        // The 2 tells ViewDataBinding how many observable local fields this binding may register,
        // so subclasses can use local field indexes 0 and 1 only.
        super(bindingComponent, root, 2);
        this.cardDnsHosts = materialCardView;
        this.cardOverride = materialCardView2;
        this.cardTunnels = materialCardView3;
        this.companionIcon = imageView;
        this.companionSummary = textView;
        this.header = includeScreenHeaderBindingImpl;
        this.scrollRoot = observableScrollView;
    }
}
