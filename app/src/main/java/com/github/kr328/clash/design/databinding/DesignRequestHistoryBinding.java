/*
 * The typed handles of the request history screen layout: the clear and export buttons, the
 * auto-scroll switch, the counter, the empty hint, the filter chips, the list and the search field.
 * The self variable is the screen's design; its surface pads the screen for the system bars.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.github.kr328.clash.design.Design;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignRequestHistoryBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnRequestHistoryClear;

  @NonNull
  public final MaterialButton btnRequestHistoryExport;

  @NonNull
  public final MaterialSwitch requestHistoryAutoScroll;

  @NonNull
  public final TextView requestHistoryCount;

  @NonNull
  public final TextView requestHistoryEmptyHint;

  @NonNull
  public final ChipGroup requestHistoryFilterChips;

  @NonNull
  public final RecyclerView requestHistoryList;

  @NonNull
  public final TextInputEditText requestHistorySearch;

  @Bindable
  public Design mSelf;

  public DesignRequestHistoryBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialButton btnRequestHistoryClear,
      MaterialButton btnRequestHistoryExport,
      MaterialSwitch requestHistoryAutoScroll,
      TextView requestHistoryCount,
      TextView requestHistoryEmptyHint,
      ChipGroup requestHistoryFilterChips,
      RecyclerView requestHistoryList,
      TextInputEditText requestHistorySearch) {
    super(_bindingComponent, _root, 1);
    this.btnRequestHistoryClear = btnRequestHistoryClear;
    this.btnRequestHistoryExport = btnRequestHistoryExport;
    this.requestHistoryAutoScroll = requestHistoryAutoScroll;
    this.requestHistoryCount = requestHistoryCount;
    this.requestHistoryEmptyHint = requestHistoryEmptyHint;
    this.requestHistoryFilterChips = requestHistoryFilterChips;
    this.requestHistoryList = requestHistoryList;
    this.requestHistorySearch = requestHistorySearch;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable Design self);

  @Nullable
  public Design getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignRequestHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignRequestHistoryBinding>inflateInternal(inflater, R.layout.design_request_history, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignRequestHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignRequestHistoryBinding bind(@NonNull View view) {
    return (DesignRequestHistoryBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_request_history);
  }
}
