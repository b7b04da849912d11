/*
 * Declares the view references for the subscription identity screen: three copy actions, three
 * text views, a docs container and the included screen header, plus the mSelf design object whose
 * request channel the implementation's click handlers send to.
 */
package com.github.kr328.clash.design.databinding;

import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.SubscriptionIdentityDesign;
import com.github.kr328.clash.design.view.ActionLabel;

public abstract class DesignSubscriptionIdentityBinding extends ViewDataBinding {
    /**
     * Read by the implementation on every click and every binding pass; while it is null, clicks
     * send nothing and all insets fall back to 0.
     */
    public SubscriptionIdentityDesign mSelf;
    @NonNull
    public final ActionLabel copyHwid;
    @NonNull
    public final ActionLabel copyHwidDiagnostics;
    @NonNull
    public final ActionLabel copySchemes;
    @NonNull
    public final LinearLayout docsContainer;
    @NonNull
    public final IncludeScreenHeaderBindingImpl header;
    @NonNull
    public final TextView textHwid;
    @NonNull
    public final TextView textHwidDiagnostics;
    @NonNull
    public final TextView textSchemeList;

    public DesignSubscriptionIdentityBinding(DataBindingComponent _bindingComponent, View _root,
            ActionLabel copyHwid, ActionLabel copyHwidDiagnostics, ActionLabel copySchemes,
            LinearLayout docsContainer, IncludeScreenHeaderBindingImpl header, TextView textHwid,
            TextView textHwidDiagnostics, TextView textSchemeList) {
        // The 2 is the count of local observed fields; the implementation uses slot 0 for the
        // header and slot 1 for the surface.
        super(_bindingComponent, _root, 2);
        this.copyHwid = copyHwid;
        this.copyHwidDiagnostics = copyHwidDiagnostics;
        this.copySchemes = copySchemes;
        this.docsContainer = docsContainer;
        this.header = header;
        this.textHwid = textHwid;
        this.textHwidDiagnostics = textHwidDiagnostics;
        this.textSchemeList = textSchemeList;
    }

    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable SubscriptionIdentityDesign self);

    @Nullable
    public SubscriptionIdentityDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignSubscriptionIdentityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignSubscriptionIdentityBinding>inflateInternal(inflater, R.layout.design_subscription_identity, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignSubscriptionIdentityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
