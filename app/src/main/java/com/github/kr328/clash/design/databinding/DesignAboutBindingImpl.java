/*
 * Binds the About layout: it locates the views, then writes the version name and the core version
 * into two text views that are found by tag rather than by id. Setters and invalidateAll raise
 * bits in mDirtyFlags and ask for a rebind. executeBindings later snapshots and clears those bits
 * under a lock, then rewrites only the text views whose bits are set. Because no observables are
 * registered, new values reach the screen only through these explicit calls.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.divider.MaterialDivider;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignAboutBindingImpl extends DesignAboutBinding {
  /**
   * Maps layout view ids to their slots in the array that mapBindings fills. Slots 0 to 2 are left
   * for the tagged root card and the two bound text views.
   */
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.about_app_icon, 3);
    sViewsWithIds.put(R.id.about_brand_name, 4);
    sViewsWithIds.put(R.id.about_brand_tagline, 5);
    sViewsWithIds.put(R.id.about_brand_powered_by, 6);
    sViewsWithIds.put(R.id.about_default_subtitle, 7);
    sViewsWithIds.put(R.id.about_github_icon, 8);
    sViewsWithIds.put(R.id.about_telegram_icon, 9);
    sViewsWithIds.put(R.id.about_brand_user_display_name, 10);
    sViewsWithIds.put(R.id.about_update_status, 11);
    sViewsWithIds.put(R.id.about_check_updates_button, 12);
    sViewsWithIds.put(R.id.about_support_button, 13);
    sViewsWithIds.put(R.id.about_brand_divider, 14);
    sViewsWithIds.put(R.id.about_brand_links, 15);
    sViewsWithIds.put(R.id.about_brand_renew_button, 16);
  }

  public final TextView mboundView1;

  public final TextView mboundView2;

  // 0x1: versionName, 0x2: coreVersion, 0x4: full rebind
  public long mDirtyFlags = -1;

  public DesignAboutBindingImpl(View root) {
    // 17 is the slot count: the highest slot used, 16, plus one.
    this(root, ViewDataBinding.mapBindings(null, root, 17, null, sViewsWithIds));
  }

  private DesignAboutBindingImpl(View root, Object[] bindings) {
    super(null, root
        , (ImageView) bindings[3]
        , (MaterialDivider) bindings[14]
        , (ChipGroup) bindings[15]
        , (TextView) bindings[4]
        , (TextView) bindings[6]
        , (MaterialButton) bindings[16]
        , (TextView) bindings[5]
        , (TextView) bindings[10]
        , (MaterialButton) bindings[12]
        , (TextView) bindings[7]
        , (ImageButton) bindings[8]
        , (MaterialButton) bindings[13]
        , (ImageButton) bindings[9]
        , (TextView) bindings[11]
        );
    ((MaterialCardView) bindings[0]).setTag(null);
    // Clearing the tag removes the binding marker that mapBindings used to find this view.
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // Forces the first pass to write both strings, even if they are still null.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, since 0x4 already falls inside both masks tested in
      // executeBindings.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void setCoreVersion(String CoreVersion) {
    // The field is set before the flag, so a pass triggered by the flag never reads the previous
    // value.
    this.mCoreVersion = CoreVersion;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // Observers of property id 6 are notified before the rebind is requested.
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields were registered, because the superclass was given 0, so there is never
    // a change to react to.
    return false;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    // Copying and zeroing under the lock means a setter called during a pass sets fresh bits and
    // triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String versionName = mVersionName;
    String coreVersion = mCoreVersion;

    // Example: after only setCoreVersion, dirtyFlags is 0x2. Since 0x2 & 0x5 is 0, this view is
    // skipped; since 0x2 & 0x6 is 2, the core version below is written.
    if ((dirtyFlags & 0x5L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView1, versionName);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView2, coreVersion);
    }
  }

  @Override
  public final void setVersionName(String VersionName) {
    this.mVersionName = VersionName;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(31);
    super.requestRebind();
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    if (variableId == 31) {
      setVersionName((String) variable);
    } else if (variableId == 6) {
      setCoreVersion((String) variable);
    } else {
      return false;
    }
    return true;
  }
}
