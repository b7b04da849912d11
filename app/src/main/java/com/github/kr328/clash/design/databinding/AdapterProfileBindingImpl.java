/*
 * Binds one profile row in a list. The constructor finds the row's views by id through
 * sViewsWithIds, hands them to the parent binding, then marks everything dirty. setClicked stores
 * the listener, sets a dirty bit under the object lock and asks for a rebind. executeBindings
 * takes and clears the bits in one locked step. From profile.pending it adds bit 0x10 (pending) or
 * 0x8 (not pending), and then updates only the views whose bits are set: the type label in
 * mboundView2 and the click listener on the root.
 */
package com.github.kr328.clash.design.databinding;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;

import com.github.kr328.clash.service.model.Profile;
import com.nemu.clashfest.clash.alpha.R;

public final class AdapterProfileBindingImpl extends AdapterProfileBinding  {

    /**
     * Maps each layout id to its slot in the bindings array. Slots 0 to 2 are not in this table;
     * the constructor reads them as the root LinearLayout, the LinearLayout passed to the parent,
     * and mboundView2.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.profile_card, 3);
        sViewsWithIds.put(R.id.profile_icon, 4);
        sViewsWithIds.put(R.id.profile_flag_card, 5);
        sViewsWithIds.put(R.id.profile_flag_image, 6);
        sViewsWithIds.put(R.id.profile_flag, 7);
        sViewsWithIds.put(R.id.profile_icon_emoji, 8);
        sViewsWithIds.put(R.id.profile_title, 9);
        sViewsWithIds.put(R.id.active_status_chip, 10);
        sViewsWithIds.put(R.id.usage_summary, 11);
        sViewsWithIds.put(R.id.expiry_chip, 12);
        sViewsWithIds.put(R.id.updated_summary, 13);
        sViewsWithIds.put(R.id.usage_progress, 14);
        sViewsWithIds.put(R.id.force_update_slot, 15);
        sViewsWithIds.put(R.id.force_update_view, 16);
        sViewsWithIds.put(R.id.ping_slot, 17);
        sViewsWithIds.put(R.id.ping_all_view, 18);
        sViewsWithIds.put(R.id.ping_progress, 19);
        sViewsWithIds.put(R.id.support_slot, 20);
        sViewsWithIds.put(R.id.support_view, 21);
        sViewsWithIds.put(R.id.menu_view, 22);
        sViewsWithIds.put(R.id.chevron_slot, 23);
        sViewsWithIds.put(R.id.server_button, 24);
        sViewsWithIds.put(R.id.chevron_view, 25);
        sViewsWithIds.put(R.id.server_selection_summary, 26);
        sViewsWithIds.put(R.id.activate_button, 27);
        sViewsWithIds.put(R.id.proxy_expand_panel, 28);
        sViewsWithIds.put(R.id.proxy_groups_accordion, 29);
    }
    // views
    @NonNull
    public final android.widget.TextView mboundView2;

    public AdapterProfileBindingImpl(@NonNull View root) {
        // The array size of 30 is the highest slot, 29, plus one.
        this(root, mapBindings(null, root, 30, null, sViewsWithIds));
    }
    /**
     * Each slot is cast to its view type in the order the parent constructor declares its
     * parameters. If a slot and a parameter get out of step, the cast throws ClassCastException.
     */
    private AdapterProfileBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (com.google.android.material.button.MaterialButton) bindings[27]
            , (android.widget.TextView) bindings[10]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.TextView) bindings[12]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ProgressBar) bindings[19]
            , (android.widget.FrameLayout) bindings[17]
            , (com.google.android.material.card.MaterialCardView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.FrameLayout) bindings[5]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (com.google.android.material.card.MaterialCardView) bindings[28]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.TextView) bindings[13]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[14]
            , (android.widget.TextView) bindings[11]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        // mboundView2 is the only child view this class writes to in executeBindings; the root is
        // the other.
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.rootView.setTag(null);
        // Links the root view to this binding.
        setRootTag(root);
        // Sets flag 0x4 and requests a rebind, so the first pass writes both the label and the
        // listener.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 matches both the 0x5 and 0x6 masks in executeBindings, so plain assignment
                // is enough to refresh every bound view.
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
    public final void setClicked(@Nullable View.OnClickListener Clicked) {
        // The field is stored before the flag is raised, so a pass that sees bit 0x2 also reads
        // the new listener.
        this.mClicked = Clicked;
        synchronized(this) {
            // Bit 0x2 falls only under mask 0x6, so a new listener re-sets the root's click
            // handler without recomputing the label.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of property id 4 that it changed.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind here.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        boolean profilePending = false;
        java.lang.String profileTypeName = null;
        java.lang.String profileTypeNameUnsaved = null;
        java.lang.String profileSourceFormat = null;

        synchronized(this) {
            // Flags are copied and zeroed together. A setter that runs during this pass raises a
            // fresh bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Profile profile = mProfile;
        View.OnClickListener clicked = mClicked;
        // Example: if the profile is pending, 0x10 is added; if it is not pending, or profile is
        // null, profilePending stays false and 0x8 is added.
        if ((dirtyFlags & 0x5L) != 0) {
            if (profile != null) {
                // read profile.pending
                profilePending = profile.pending;
            }
            if(profilePending) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        // One of 0x8 or 0x10 is always set after the 0x5 branch, so the label is computed whenever
        // the profile or a full invalidate is dirty.
        if ((dirtyFlags & 0x18L) != 0) {
            Profile.Type profileType = null;
            if (profile != null) {
                profileType = profile.type;
            }
            Context context = getRoot().getContext();
            // Ordinal 0 maps to R.string.file, 1 to R.string.url and 2 to R.string.external. Any
            // other ordinal throws NoWhenBranchMatchedException; no profile yet names no type.
            if (profileType != null) switch (profileType.ordinal()) {
                case 0:
                    profileTypeName = context.getString(R.string.file);
                    break;
                case 1:
                    profileTypeName = context.getString(R.string.url);
                    break;
                case 2:
                    profileTypeName = context.getString(R.string.external);
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // Only the pending case needs the wrapped form. For example, ordinal 1 while pending
            // formats R.string.format_type_unsaved with the url string as its argument.
            if ((dirtyFlags & 0x10L) != 0) {
                profileTypeNameUnsaved = mboundView2.getResources().getString(R.string.format_type_unsaved, profileTypeName);
            }
        }

        if ((dirtyFlags & 0x5L) != 0) {
            profileSourceFormat = profilePending ? profileTypeNameUnsaved : profileTypeName;
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, profileSourceFormat);
        }
        // Mask 0x6 covers a new listener or a full invalidate. A profile change alone leaves the
        // listener as it is.
        if ((dirtyFlags & 0x6L) != 0) {
            this.rootView.setOnClickListener(clicked);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: profile
        0x2L: clicked
        0x4L: invalidate all
        0x8L: profile is not pending
        0x10L: profile is pending
    */

    @Override
    public final void setProfile(@Nullable Profile Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 22) {
            setProfile((Profile) variable);
        } else if (variableId == 4) {
            setClicked((View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
