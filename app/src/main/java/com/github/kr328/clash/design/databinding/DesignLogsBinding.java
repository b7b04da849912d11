/*
 * The typed handles of the logs screen layout: the delete button and the list of log files. The
 * self variable is the screen's design; its surface pads the screen for the system bars and its
 * requests carry the header actions.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.github.kr328.clash.design.LogsDesign;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignLogsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deleteView;

  @NonNull
  public final RecyclerView recyclerList;

  @Bindable
  public LogsDesign mSelf;

  public DesignLogsBinding(DataBindingComponent _bindingComponent, View _root,
      ImageView deleteView,
      RecyclerView recyclerList) {
    super(_bindingComponent, _root, 1);
    this.deleteView = deleteView;
    this.recyclerList = recyclerList;
  }

    /** Sets the layout variable {@code self} and schedules a rebind. */
    public abstract void setSelf(@Nullable LogsDesign self);

    @Nullable
    public LogsDesign getSelf() {
        return mSelf;
    }

    /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
    @NonNull
    public static DesignLogsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<DesignLogsBinding>inflateInternal(inflater, R.layout.design_logs, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /** Inflates the layout on its own. */
    @NonNull
    public static DesignLogsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
