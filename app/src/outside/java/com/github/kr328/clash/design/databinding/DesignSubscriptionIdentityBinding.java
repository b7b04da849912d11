/*
 * Declares the view references for the subscription identity screen: three copy actions, three
 * text views, a docs container and the included screen header, plus the mSelf design object whose
 * request channel the implementation's click handlers send to.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.GeoSettingsDesign;
import com.github.kr328.clash.design.view.ActionLabel;

public abstract class DesignSubscriptionIdentityBinding extends ViewDataBinding {
    /**
     * Read by the implementation on every click and every binding pass; while it is null, clicks
     * send nothing and all insets fall back to 0.
     */
    public GeoSettingsDesign mSelf;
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
}
