/*
 * Click handler for the companion TV screen with two actions chosen by $r8$classId: 0 flips
 * enableSwitch and passes its new state to onAgentToggle, and any other id sends a ShowPin request
 * into requests.
 */
package com.github.kr328.clash.companion.ui;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

public final /* synthetic */ class CompanionTvDesign$$ExternalSyntheticLambda2 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ CompanionTvDesign f$0;

    public /* synthetic */ CompanionTvDesign$$ExternalSyntheticLambda2(CompanionTvDesign companionTvDesign, int i) {
        this.$r8$classId = i;
        this.f$0 = companionTvDesign;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                CompanionTvDesign companionTvDesign = this.f$0;
                MaterialSwitch materialSwitch = companionTvDesign.enableSwitch;
                materialSwitch.setChecked(!materialSwitch.isChecked());
                // The state is read after setChecked, so the callback gets the flipped value; a
                // switch that was off reports true.
                Boolean checked = Boolean.valueOf(companionTvDesign.enableSwitch.isChecked());
                companionTvDesign.onAgentToggle.invoke(checked);
                return;
            default:
                CompanionTvDesign design = this.f$0;
                design.requests.trySend_JP2dKIU(CompanionDesign$Request.ShowPin);
                return;
        }
    }
}
