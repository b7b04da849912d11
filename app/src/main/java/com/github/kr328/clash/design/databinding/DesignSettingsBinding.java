/*
 * Declares the views a settings-screen binding exposes (three cards, a companion icon and summary,
 * an included header and the scroll root) together with the SettingsDesign held in mSelf. The
 * constructor only stores the views handed to it by a subclass, which does the actual binding
 * work.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.SettingsDesign;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.card.MaterialCardView;
import com.nemu.clashfest.clash.alpha.R;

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

    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable SettingsDesign self);

    @Nullable
    public SettingsDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignSettingsBinding>inflateInternal(inflater, R.layout.design_settings, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
