/*
 * An abstract base for the properties screen binding. It holds final references to the widgets
 * that a subclass finds in the layout, plus the bound variables mProcessing, mProfile and mSelf
 * that the subclass reads when it binds. The subclass passes the views to this constructor in the
 * order of its parameters. It then implements setProcessing to store the flag and schedule a
 * rebind.
 */
package com.github.kr328.clash.design.databinding;

import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.PropertiesDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.github.kr328.clash.service.model.Profile;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Keeps no change tracking of its own; DesignPropertiesBindingImpl adds the dirty bits, the
 * padding and visibility logic, and the click handling.
 */
public abstract class DesignPropertiesBinding extends ViewDataBinding {

    public final ActivityBarLayout activityBarLayout;
    public final MaterialCardView cardConfiguration;
    public final TextInputEditText editAgeSecretKey;
    public final TextInputEditText editInterval;
    public final TextInputEditText editName;
    public final TextInputEditText editUrl;
    public final TextInputEditText editUserAgentCustom;
    public final MaterialAutoCompleteTextView editUserAgentPreset;
    public final TextInputLayout layoutAgeSecretKey;
    public final TextInputLayout layoutInterval;
    public final TextInputLayout layoutUrl;
    public final TextInputLayout layoutUserAgentCustom;
    public final ObservableScrollView scrollRoot;
    public final MaterialSwitch switchUpdateViaProxy;
    public final MaterialSwitch switchUserAgentStrict;
    /**
     * Written by setProcessing before the rebind is requested; the binding reads it to choose
     * between its progress bar and its action image.
     */
    public boolean mProcessing;
    public Profile mProfile;
    /**
     * Source of the Surface insets and of the requests channel used on clicks. When it is null,
     * padding uses zero insets and clicks send nothing.
     */
    public PropertiesDesign mSelf;

    public DesignPropertiesBinding(DataBindingComponent _bindingComponent, View _root
        , ActivityBarLayout activityBarLayout
        , MaterialCardView cardConfiguration
        , TextInputEditText editAgeSecretKey
        , TextInputEditText editInterval
        , TextInputEditText editName
        , TextInputEditText editUrl
        , TextInputEditText editUserAgentCustom
        , MaterialAutoCompleteTextView editUserAgentPreset
        , TextInputLayout layoutAgeSecretKey
        , TextInputLayout layoutInterval
        , TextInputLayout layoutUrl
        , TextInputLayout layoutUserAgentCustom
        , ObservableScrollView scrollRoot
        , MaterialSwitch switchUpdateViaProxy
        , MaterialSwitch switchUserAgentStrict
    ) {
        // The 1 is the number of observable slots; the subclass uses its only slot, 0, for the
        // Surface.
        super(_bindingComponent, _root, 1);
        this.activityBarLayout = activityBarLayout;
        this.cardConfiguration = cardConfiguration;
        this.editAgeSecretKey = editAgeSecretKey;
        this.editInterval = editInterval;
        this.editName = editName;
        this.editUrl = editUrl;
        this.editUserAgentCustom = editUserAgentCustom;
        this.editUserAgentPreset = editUserAgentPreset;
        this.layoutAgeSecretKey = layoutAgeSecretKey;
        this.layoutInterval = layoutInterval;
        this.layoutUrl = layoutUrl;
        this.layoutUserAgentCustom = layoutUserAgentCustom;
        this.scrollRoot = scrollRoot;
        this.switchUpdateViaProxy = switchUpdateViaProxy;
        this.switchUserAgentStrict = switchUserAgentStrict;
    }

    /**
     * An implementation must store the value and mark it dirty, so that the next executeBindings
     * updates the visibility that depends on it.
     */
    public abstract void setProcessing(boolean processing);

    public boolean getProcessing() {
        return mProcessing;
    }

    /** Sets the layout variable {@code profile}, the profile being edited. */
    public abstract void setProfile(@Nullable Profile profile);

    @Nullable
    public Profile getProfile() {
        return mProfile;
    }


    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable PropertiesDesign self);

    @Nullable
    public PropertiesDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignPropertiesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignPropertiesBinding>inflateInternal(inflater, R.layout.design_properties, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
