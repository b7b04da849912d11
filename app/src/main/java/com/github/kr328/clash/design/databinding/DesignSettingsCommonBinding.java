/*
 * The typed handles of the common settings screen layout: a header, a scroll root and the content
 * frame a design fills with its preference rows. The surface variable pads the screen for the
 * system bars.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignSettingsCommonBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout content;

  @NonNull
  public final IncludeScreenHeaderBinding header;

  @NonNull
  public final ObservableScrollView scrollRoot;

  @Bindable
  public Surface mSurface;

  public DesignSettingsCommonBinding(DataBindingComponent _bindingComponent, View _root,
      FrameLayout content,
      IncludeScreenHeaderBinding header,
      ObservableScrollView scrollRoot) {
    super(_bindingComponent, _root, 2);
    this.content = content;
    this.header = header;
    this.scrollRoot = scrollRoot;
  }

  /** Sets the layout variable {@code surface} and schedules a rebind. */
  public abstract void setSurface(@Nullable Surface surface);

  @Nullable
  public Surface getSurface() {
    return mSurface;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignSettingsCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignSettingsCommonBinding>inflateInternal(inflater, R.layout.design_settings_common, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignSettingsCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignSettingsCommonBinding bind(@NonNull View view) {
    return (DesignSettingsCommonBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_settings_common);
  }
}
