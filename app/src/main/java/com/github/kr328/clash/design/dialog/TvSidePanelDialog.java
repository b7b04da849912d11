/*
 * Shows dialog content as a panel pinned to the end edge of the screen, spanning the full height
 * and half the width. onCreate picks a background color, using a true-black one only in night mode
 * with that setting on. It then gives the window background rounded corners and an optional faint
 * accent outline, and sets dimming, animations and keyboard behavior. On television devices it
 * attaches a FocusHalo to the decor view once.
 */
package com.github.kr328.clash.design.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.graphics.ColorUtils;

import com.github.kr328.clash.design.store.UiStore;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.util.FocusHalo;
import com.google.android.material.color.MaterialColors;
import com.nemu.clashfest.clash.alpha.R;

public final class TvSidePanelDialog extends AppCompatDialog {
    public final float widthFraction;
    public final int hostAccent;

    public TvSidePanelDialog(Context context) {
        super(context, DiffKt.resolveThemedResourceId(context, R.attr.bottomSheetDialogTheme));
        this.widthFraction = 0.5f;
        this.hostAccent = MaterialColors.getColor(context, R.attr.colorPrimary, 0);
        // Feature 1 (no title) is requested here because window features must be requested before
        // content is set.
        getDelegate().requestWindowFeature(1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean trueBlack;
        int background;
        // Masking uiMode with 48 and comparing to 32 is Android's night-mode test; UiStore is read
        // only in that case.
        if ((getContext().getResources().getConfiguration().uiMode & 48) == 32) {
            trueBlack = new UiStore(getContext()).getTrueBlack();
        } else {
            trueBlack = false;
        }
        if (trueBlack) {
            // The overlay is applied before super.onCreate so that views created afterwards
            // resolve attributes from it.
            getContext().getTheme().applyStyle(R.style.ThemeOverlay_ClashFest_TrueBlack, true);
        }
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (trueBlack) {
            background = getContext().getColor(R.color.theme_true_black_bg);
        } else {
            background = MaterialColors.getColor(getContext(), R.attr.colorSurface, -16777216);
        }
        final float radius = getContext().getResources().getDisplayMetrics().density * 28.0f;
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 29) {
            window.getDecorView().setForceDarkAllowed(false);
        }
        window.setGravity(Gravity.END | Gravity.FILL_VERTICAL);
        // A 1920-pixel-wide display gives 960 pixels. The -1 height makes the window match its
        // parent.
        int width = (int) (window.getContext().getResources().getDisplayMetrics().widthPixels * this.widthFraction);
        window.setLayout(width, -1);
        // Only the corners facing the screen content are rounded.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(background);
        // Radii come in pairs, starting at top-left and going clockwise, so only top-left and
        // bottom-left get 28 dp, for example 56 px at density 2.
        drawable.setCornerRadii(new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius});
        if (!trueBlack && this.hostAccent != 0) {
            int strokeWidth = (int) (1 * window.getContext().getResources().getDisplayMetrics().density);
            // The clamp keeps a one-pixel outline on low densities: density 0.75 truncates to 0
            // and then becomes 1. An alpha of 51 out of 255 is about 20 percent.
            strokeWidth = strokeWidth >= 1 ? strokeWidth : 1;
            drawable.setStroke(strokeWidth, ColorUtils.setAlphaComponent(this.hostAccent, 51));
        }
        window.setBackgroundDrawable(drawable);
        window.setWindowAnimations(R.style.TvSidePanelAnimation);
        // The window dims whatever is behind it, by the 0.55 set below, and keeps the keyboard
        // hidden.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.55f);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View decorView = window.getDecorView();
        // The tag check stops a second halo from being attached if onCreate runs again.
        if (DiffKt.isTelevision(decorView.getContext()) && decorView.getTag(R.id.tv_focus_halo) == null) {
            decorView.setTag(R.id.tv_focus_halo, new FocusHalo(decorView));
        }
    }
}
