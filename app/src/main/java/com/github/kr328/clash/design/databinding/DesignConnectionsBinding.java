/*
 * The typed handles of the connections screen layout: the header, the open-log, open-requests and
 * close-all buttons, the counters, the search field, the filter and the list. The self variable is
 * the screen's design; its surface pads the screen for the system bars.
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
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;

/**
 * Abstract base holding final handles to the connections screen's views plus the self variable. A
 * generated subclass resolves the views, passes them to the constructor in alphabetical order by
 * name and implements setSelf. Callers get an instance through inflate or bind and then call
 * setSelf; until something assigns the field, getSelf yields null.
 */
public abstract class DesignConnectionsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnConnectionsCloseAll;

  @NonNull
  public final MaterialButton btnConnectionsOpenLog;

  @NonNull
  public final MaterialButton btnConnectionsOpenRequests;

  @NonNull
  public final TextView connectionsActiveValue;

  @NonNull
  public final TextView connectionsDownloadValue;

  @NonNull
  public final TextView connectionsEmptyHint;

  @NonNull
  public final MaterialAutoCompleteTextView connectionsFilterDropdown;

  @NonNull
  public final RecyclerView connectionsList;

  @NonNull
  public final TextView connectionsMemoryValue;

  @NonNull
  public final TextInputEditText connectionsSearch;

  @NonNull
  public final TextView connectionsUploadValue;

  /**
   * The included header layout arrives as its own binding object rather than as a view, so its
   * views are reached through that binding.
   */
  @NonNull
  public final IncludeScreenHeaderBinding header;

  /**
   * This field is public and assignable, but a direct write bypasses setSelf, so the write itself
   * requests no rebind.
   */
  @Bindable
  public Design mSelf;

  public DesignConnectionsBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialButton btnConnectionsCloseAll,
      MaterialButton btnConnectionsOpenLog,
      MaterialButton btnConnectionsOpenRequests,
      TextView connectionsActiveValue,
      TextView connectionsDownloadValue,
      TextView connectionsEmptyHint,
      MaterialAutoCompleteTextView connectionsFilterDropdown,
      RecyclerView connectionsList,
      TextView connectionsMemoryValue,
      TextInputEditText connectionsSearch,
      TextView connectionsUploadValue,
      IncludeScreenHeaderBinding header) {
    // Reserves two local field slots that the subclass can observe for changes, unlike the zero
    // used by layouts with nothing to observe.
    super(_bindingComponent, _root, 2);
    this.btnConnectionsCloseAll = btnConnectionsCloseAll;
    this.btnConnectionsOpenLog = btnConnectionsOpenLog;
    this.btnConnectionsOpenRequests = btnConnectionsOpenRequests;
    this.connectionsActiveValue = connectionsActiveValue;
    this.connectionsDownloadValue = connectionsDownloadValue;
    this.connectionsEmptyHint = connectionsEmptyHint;
    this.connectionsFilterDropdown = connectionsFilterDropdown;
    this.connectionsList = connectionsList;
    this.connectionsMemoryValue = connectionsMemoryValue;
    this.connectionsSearch = connectionsSearch;
    this.connectionsUploadValue = connectionsUploadValue;
    this.header = header;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable Design self);

  /**
   * Returns the field as it is, null until something assigns it.
   */
  @Nullable
  public Design getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignConnectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The layout id picks the XML to inflate; with attachToRoot false, a non-null root only lends
    // its layout parameters.
    return ViewDataBinding.<DesignConnectionsBinding>inflateInternal(inflater, R.layout.design_connections, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignConnectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater drops the layout attributes on the XML root, and the caller
    // must add the view to a container itself.
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignConnectionsBinding bind(@NonNull View view) {
    // Finds the binding for an already inflated view by layout id through the default component;
    // the cast assumes the view was inflated from design_connections.
    return (DesignConnectionsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_connections);
  }
}
