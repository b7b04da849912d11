/*
 * Declares the views shared by bindings of this layout: an action layout, a clear button, a
 * content frame, the included header binding and the scroll root. It also holds the mSelf design,
 * the meta feature settings screen.
 */
package com.github.kr328.clash.design.databinding;

import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.MetaFeatureSettingsDesign;
import com.github.kr328.clash.design.view.ObservableScrollView;

public abstract class DesignSettingsMetaFeatureBinding extends ViewDataBinding {
    public static final int $r8$clinit;
    public MetaFeatureSettingsDesign mSelf;
    public final FrameLayout actionLayout;
    public final ImageView clearView;
    public final FrameLayout content;
    public final IncludeScreenHeaderBindingImpl header;
    public final ObservableScrollView scrollRoot;

    static {
        $r8$clinit = 0;
    }

    /**
     * The 2 passed up reserves two observed local fields. The implementation uses them for the
     * header (0) and the design's surface (1).
     */
    public DesignSettingsMetaFeatureBinding(DataBindingComponent dataBindingComponent, View view, FrameLayout frameLayout, ImageView imageView, FrameLayout frameLayout2, IncludeScreenHeaderBindingImpl includeScreenHeaderBindingImpl, ObservableScrollView observableScrollView) {
        super(dataBindingComponent, view, 2);
        this.actionLayout = frameLayout;
        this.clearView = imageView;
        this.content = frameLayout2;
        this.header = includeScreenHeaderBindingImpl;
        this.scrollRoot = observableScrollView;
    }

    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable MetaFeatureSettingsDesign self);

    @Nullable
    public MetaFeatureSettingsDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignSettingsMetaFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignSettingsMetaFeatureBinding>inflateInternal(inflater, R.layout.design_settings_meta_feature, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignSettingsMetaFeatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
