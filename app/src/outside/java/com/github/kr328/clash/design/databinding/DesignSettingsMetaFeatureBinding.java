/*
 * Declares the views shared by bindings of this layout: an action layout, a clear button, a
 * content frame, the included header binding and the scroll root. It also holds the mSelf design,
 * typed ApkBrokenDesign.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.ApkBrokenDesign;
import com.github.kr328.clash.design.view.ObservableScrollView;

public abstract class DesignSettingsMetaFeatureBinding extends ViewDataBinding {
    public static final int $r8$clinit;
    public ApkBrokenDesign mSelf;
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
}
