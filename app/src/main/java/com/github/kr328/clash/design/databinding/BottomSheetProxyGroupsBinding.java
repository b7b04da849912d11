/*
 * Holds typed references to the views of the proxy groups bottom sheet: the subscription pill,
 * group segments, search box, sort, filter, layout and ping buttons, tested indicator, node list
 * and empty text. The constructor receives each view and stores it in a final field, so callers
 * reach the views directly and bind no variables. The subclass supplies the binding logic.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.view.SegmentFlowRow;
import com.google.android.material.button.MaterialButton;

/**
 * Every field is final and set once in the constructor, so the view references never change for
 * the life of a binding.
 */
public abstract class BottomSheetProxyGroupsBinding extends ViewDataBinding {

	@NonNull
	public final TextView proxySheetEmpty;
	@NonNull
	public final MaterialButton proxySheetFilterButton;
	@NonNull
	public final HorizontalScrollView proxySheetGroupScroll;
	@NonNull
	public final SegmentFlowRow proxySheetGroupSegments;
	@NonNull
	public final MaterialButton proxySheetLayoutButton;
	@NonNull
	public final RecyclerView proxySheetNodesList;
	@NonNull
	public final MaterialButton proxySheetPingButton;
	@NonNull
	public final ProgressBar proxySheetPingProgress;
	@NonNull
	public final FrameLayout proxySheetPingSlot;
	@NonNull
	public final EditText proxySheetSearch;
	@NonNull
	public final ImageView proxySheetSearchClear;
	@NonNull
	public final MaterialButton proxySheetSortButton;
	@NonNull
	public final TextView proxySheetSubExpiry;
	@NonNull
	public final TextView proxySheetSubName;
	@NonNull
	public final LinearLayout proxySheetSubPill;
	@NonNull
	public final TextView proxySheetSubStatus;
	@NonNull
	public final View proxySheetSubStatusDot;
	@NonNull
	public final View proxySheetTestedDot;
	@NonNull
	public final TextView proxySheetTestedText;

	@NonNull
	public final TextView proxySheetTitle;

	@NonNull
	public final View bottomSheetBackButton;

	/**
	 * The views must be passed in this exact order, since the subclass forwards its arguments
	 * positionally to this constructor.
	 */
	public BottomSheetProxyGroupsBinding(@Nullable DataBindingComponent _bindingComponent, @NonNull View _root,
			@NonNull TextView proxySheetEmpty,
			@NonNull MaterialButton proxySheetFilterButton,
			@NonNull HorizontalScrollView proxySheetGroupScroll,
			@NonNull SegmentFlowRow proxySheetGroupSegments,
			@NonNull MaterialButton proxySheetLayoutButton, @NonNull RecyclerView proxySheetNodesList,
			@NonNull MaterialButton proxySheetPingButton, @NonNull ProgressBar proxySheetPingProgress,
			@NonNull FrameLayout proxySheetPingSlot, @NonNull EditText proxySheetSearch,
			@NonNull ImageView proxySheetSearchClear, @NonNull MaterialButton proxySheetSortButton,
			@NonNull TextView proxySheetSubExpiry, @NonNull TextView proxySheetSubName,
			@NonNull LinearLayout proxySheetSubPill, @NonNull TextView proxySheetSubStatus,
			@NonNull View proxySheetSubStatusDot, @NonNull View proxySheetTestedDot,
			@NonNull TextView proxySheetTestedText, @NonNull TextView proxySheetTitle,
			@NonNull View bottomSheetBackButton) {
		// The third argument, 0, is the count of observed local fields. This matches onFieldChange
		// in the subclass, which always returns false.
		super(_bindingComponent, _root, 0);
		this.proxySheetEmpty = proxySheetEmpty;
		this.proxySheetFilterButton = proxySheetFilterButton;
		this.proxySheetGroupScroll = proxySheetGroupScroll;
		this.proxySheetGroupSegments = proxySheetGroupSegments;
		this.proxySheetLayoutButton = proxySheetLayoutButton;
		this.proxySheetNodesList = proxySheetNodesList;
		this.proxySheetPingButton = proxySheetPingButton;
		this.proxySheetPingProgress = proxySheetPingProgress;
		this.proxySheetPingSlot = proxySheetPingSlot;
		this.proxySheetSearch = proxySheetSearch;
		this.proxySheetSearchClear = proxySheetSearchClear;
		this.proxySheetSortButton = proxySheetSortButton;
		this.proxySheetSubExpiry = proxySheetSubExpiry;
		this.proxySheetSubName = proxySheetSubName;
		this.proxySheetSubPill = proxySheetSubPill;
		this.proxySheetSubStatus = proxySheetSubStatus;
		this.proxySheetSubStatusDot = proxySheetSubStatusDot;
		this.proxySheetTestedDot = proxySheetTestedDot;
		this.proxySheetTestedText = proxySheetTestedText;
		this.proxySheetTitle = proxySheetTitle;
		this.bottomSheetBackButton = bottomSheetBackButton;
	}

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static BottomSheetProxyGroupsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<BottomSheetProxyGroupsBinding>inflateInternal(inflater, R.layout.bottom_sheet_proxy_groups, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static BottomSheetProxyGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static BottomSheetProxyGroupsBinding bind(@NonNull View view) {
    return (BottomSheetProxyGroupsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bottom_sheet_proxy_groups);
  }
}
