/*
 * Finishes setting up a YAML preview AlertDialog once it is shown, when its buttons exist. If the
 * flag in the first field is set, it attaches a FocusHalo on television devices and queues work on
 * the button that should start focused. In every case the positive button is enabled only for a
 * valid preview. It also gets a click handler built from the Function0 and the dialog, and the
 * neutral button gets one built from the tab layout, preview and context.
 */
package com.github.kr328.clash.design.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwner$$ExternalSyntheticLambda0;

import com.github.kr328.clash.MainDashboard$$ExternalSyntheticLambda8;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.util.FocusHalo;
import com.github.kr328.clash.service.model.YamlPreview;
import com.github.kr328.clash.util.BypassPresetSheetKt$$ExternalSyntheticLambda0;
import com.google.android.material.tabs.TabLayout;
import com.nemu.clashfest.clash.alpha.R;

import kotlin.jvm.functions.Function0;

public final class YamlPreviewDialogKt$$ExternalSyntheticLambda0 implements DialogInterface.OnShowListener {
    public final boolean f$0;
    public final AlertDialog f$1;
    public final YamlPreview f$2;
    public final Function0 f$3;
    public final TabLayout f$4;
    public final Context f$5;

    public YamlPreviewDialogKt$$ExternalSyntheticLambda0(boolean z, AlertDialog alertDialog, YamlPreview yamlPreview, Function0 function0, TabLayout tabLayout, Context context) {
        this.f$0 = z;
        this.f$1 = alertDialog;
        this.f$2 = yamlPreview;
        this.f$3 = function0;
        this.f$4 = tabLayout;
        this.f$5 = context;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.f$1;
        YamlPreview preview = this.f$2;
        boolean valid = preview.valid;
        if (this.f$0) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (DiffKt.isTelevision(decorView.getContext()) && decorView.getTag(R.id.tv_focus_halo) == null) {
                    decorView.setTag(R.id.tv_focus_halo, new FocusHalo(decorView));
                }
            }
            // Initial focus goes to the positive button, or the negative one when the preview is invalid.
            View focusTarget = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (!valid) {
                focusTarget = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            }
            if (focusTarget != null) {
                // Posting defers the work to the button's message queue, so it runs after onShow
                // returns.
                focusTarget.post(new ProcessLifecycleOwner$$ExternalSyntheticLambda0(13, focusTarget));
            }
        }
        View positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // An invalid preview leaves the positive button disabled, so its handler cannot run.
        positive.setEnabled(valid);
        // Setting a listener directly on the Button replaces the AlertDialog's own click handling,
        // which would otherwise dismiss the dialog on every click. Whether the dialog closes now
        // depends on the new listener.
        positive.setOnClickListener(new MainDashboard$$ExternalSyntheticLambda8(this.f$3, 26, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new BypassPresetSheetKt$$ExternalSyntheticLambda0(this.f$4, preview, this.f$5, 9));
    }
}
