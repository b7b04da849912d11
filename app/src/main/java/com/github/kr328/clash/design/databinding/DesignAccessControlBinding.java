/*
 * Holds the typed view handles for the access-control screen, including a nested binding for the
 * included recycler list, plus the design object that the layout expressions read. The
 * implementation fills these fields from the located views. It drives updates from changes in the
 * design's surface.
 */
package com.github.kr328.clash.design.databinding;

import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.AccessControlDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

public abstract class DesignAccessControlBinding extends ViewDataBinding {

    /**
     * The implementation reads its surface insets for padding, and writes pendingMode and requests
     * when a mode button is clicked. When this is null, paddings stay at zero and clicks do
     * nothing.
     */
    public AccessControlDesign mSelf;

    public final ActivityBarLayout activityBarLayout;

    public final TextView counterView;

    public final TextView emptyView;

    /**
     * Nested binding for the included list layout. The implementation forwards insets to it and
     * runs its bindings after its own.
     */
    public final CommonRecyclerListBindingImpl mainList;

    public final ImageView menuView;

    public final MaterialButton modeAllButton;

    public final MaterialButton modeAllowButton;

    public final MaterialButton modeDenyButton;

    public final MaterialButtonToggleGroup modeGroup;

    public final MaterialAutoCompleteTextView namespaceFilterDropdown;

    public final TextView screenTitle;

    public final TextInputEditText searchInput;

    public DesignAccessControlBinding(DataBindingComponent _bindingComponent, View _root,
            ActivityBarLayout activityBarLayout, TextView counterView, TextView emptyView, CommonRecyclerListBindingImpl mainList, ImageView menuView,
            MaterialButton modeAllButton, MaterialButton modeAllowButton, MaterialButton modeDenyButton, MaterialButtonToggleGroup modeGroup,
            MaterialAutoCompleteTextView namespaceFilterDropdown, TextView screenTitle, TextInputEditText searchInput) {

        // 2 reserves two observable slots: slot 0 for the design's surface and slot 1 for the
        // nested list binding, as the implementation's onFieldChange handles them.
        super(_bindingComponent, _root, 2);
        this.activityBarLayout = activityBarLayout;
        this.counterView = counterView;
        this.emptyView = emptyView;
        this.mainList = mainList;
        this.menuView = menuView;
        this.modeAllButton = modeAllButton;
        this.modeAllowButton = modeAllowButton;
        this.modeDenyButton = modeDenyButton;
        this.modeGroup = modeGroup;
        this.namespaceFilterDropdown = namespaceFilterDropdown;
        this.screenTitle = screenTitle;
        this.searchInput = searchInput;

    }


    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable AccessControlDesign self);

    @Nullable
    public AccessControlDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignAccessControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignAccessControlBinding>inflateInternal(inflater, R.layout.design_access_control, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignAccessControlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
