/*
 * Declares the language settings binding: it holds the included header, the radio group of
 * language choices and the bound CompanionDesign. It passes two observed local fields to
 * ViewDataBinding. The concrete binding supplies these views and reads self.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.companion.ui.CompanionDesign;

public abstract class DesignLanguageSettingsBinding extends ViewDataBinding {
    @NonNull
    public final IncludeScreenHeaderBindingImpl header;
    @NonNull
    public final RadioGroup languageGroup;
    /**
     * This is the bound object. The implementation reads its surface insets in executeBindings.
     */
    public CompanionDesign mSelf;
    public DesignLanguageSettingsBinding(DataBindingComponent bindingComponent, View root_
        , IncludeScreenHeaderBindingImpl header
        , RadioGroup languageGroup
    ) {
        // two observed local fields: the header and self.surface
        super(bindingComponent, root_, 2);
        this.header = header;
        this.languageGroup = languageGroup;
    }
}
