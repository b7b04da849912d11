/*
 * Click handler for a group block on a profile card. It flips whether the group name is in a set
 * and reports a newly added name to the adapter when the selection uses the engine for that
 * profile. It then redraws the block through ProfileCardBinder.bindGroupBlock. The set is changed
 * in place and the same instance goes back to the binder, so it must be mutable and it carries the
 * block's state between clicks.
 */
package com.github.kr328.clash.design.adapter;

import android.view.View;

import com.github.kr328.clash.service.model.Profile;

import java.util.List;
import java.util.Set;

public final /* synthetic */ class GroupBlockToggleListener implements View.OnClickListener {
    public final /* synthetic */ Set f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ ProfileCardBinder f$2;
    public final /* synthetic */ Profile f$3;
    public final /* synthetic */ View f$4;
    public final /* synthetic */ List f$5;
    public final /* synthetic */ int f$6;

    public /* synthetic */ GroupBlockToggleListener(Set set, String groupName, ProfileCardBinder binder, Profile profile, View view, List list, int i) {
        this.f$0 = set;
        this.f$1 = groupName;
        this.f$2 = binder;
        this.f$3 = profile;
        this.f$4 = view;
        this.f$5 = list;
        this.f$6 = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Set set = this.f$0;
        String groupName = this.f$1;
        // Toggle the group's membership in the set, then rebind the block.
        if (!set.remove(groupName)) {
            set.add(groupName);
            Profile profile = this.f$3;
            // Only the add path reports; a removal sends nothing. The binder's adapter is cast to
            // ProfileAdapter, so it must hold one or the click throws.
            if (((ProfileAdapter) this.f$2.adapter).getSelection().useEngineFor(profile)) {
                ((ProfileAdapter) this.f$2.adapter).reportVisibleGroup(profile, groupName, true);
            }
        }
        // Runs on both the add and remove paths, with the already updated set.
        this.f$2.bindGroupBlock(this.f$4, this.f$3, this.f$5, this.f$6, set);
    }
}
