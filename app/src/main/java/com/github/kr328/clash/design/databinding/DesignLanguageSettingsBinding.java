/*
 * Declares the language settings binding: it holds the included header, the radio group of
 * language choices and the bound LanguageSettingsDesign. It passes two observed local fields to
 * ViewDataBinding. The concrete binding supplies these views and reads self.
 */
package com.github.kr328.clash.design.databinding;

import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.LanguageSettingsDesign;

public abstract class DesignLanguageSettingsBinding extends ViewDataBinding {
    @NonNull
    public final IncludeScreenHeaderBindingImpl header;
    @NonNull
    public final RadioGroup languageGroup;
    /**
     * This is the bound object. The implementation reads its surface insets in executeBindings.
     */
    public LanguageSettingsDesign mSelf;
    public DesignLanguageSettingsBinding(DataBindingComponent bindingComponent, View root_
        , IncludeScreenHeaderBindingImpl header
        , RadioGroup languageGroup
    ) {
        // two observed local fields: the header and self.surface
        super(bindingComponent, root_, 2);
        this.header = header;
        this.languageGroup = languageGroup;
    }

    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable LanguageSettingsDesign self);

    @Nullable
    public LanguageSettingsDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignLanguageSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignLanguageSettingsBinding>inflateInternal(inflater, R.layout.design_language_settings, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignLanguageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
