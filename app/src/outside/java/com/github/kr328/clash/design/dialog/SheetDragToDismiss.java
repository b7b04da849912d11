/*
 * Lets a sheet view be dragged downward to dismiss an AppBottomSheetDialog. A touch listener calls
 * begin on press, move while dragging, and end on release or cancel. These calls share startY, the
 * dragging flag and a VelocityTracker that begin obtains and end recycles. move shifts the sheet's
 * translationY, and end either slides the sheet off the bottom or springs it back to rest.
 */
package com.github.kr328.clash.design.dialog;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;

import androidx.lifecycle.ProcessLifecycleOwner$$ExternalSyntheticLambda0;
import androidx.recyclerview.widget.ItemTouchHelper$2;

public final class SheetDragToDismiss {
    public final AppBottomSheetDialog dialog;
    public final float density;
    public boolean dragging;
    public final SheetDragToDismiss$$ExternalSyntheticLambda0 headerListener;
    public final ItemTouchHelper$2 listListener;
    public final int slop;
    public float startY;
    public final View sheet;
    public VelocityTracker velocity;

    /**
     * slop and density are read once from the view. headerListener is built around this instance
     * so that its touch handling can call back into begin, move and end.
     */
    public SheetDragToDismiss(AppBottomSheetDialog dialog, View view) {
        this.dialog = dialog;
        this.sheet = view;
        this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.density = view.getResources().getDisplayMetrics().density;
        this.listListener = new ItemTouchHelper$2(2, this);
        this.headerListener = new SheetDragToDismiss$$ExternalSyntheticLambda0(0, this);
    }

    /**
     * Any tracker left from an earlier gesture is recycled before a fresh one is obtained. A
     * running settle animation is cancelled so it cannot fight the new drag.
     */
    public final void begin(MotionEvent event) {
        this.startY = event.getRawY();
        this.dragging = false;
        VelocityTracker velocity = this.velocity;
        if (velocity != null) {
            velocity.recycle();
        }
        VelocityTracker tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        this.velocity = tracker;
        this.sheet.animate().cancel();
    }

    public final void end(boolean cancelled) {
        VelocityTracker velocity = this.velocity;
        if (velocity != null) {
            velocity.computeCurrentVelocity(1000);
        }
        // computeCurrentVelocity(1000) gives pixels per second. With no tracker the velocity
        // counts as zero, so only distance can dismiss.
        float velocityY = velocity != null ? velocity.getYVelocity() : 0.0f;
        if (velocity != null) {
            velocity.recycle();
        }
        this.velocity = null;
        this.dragging = false;
        View sheet = this.sheet;
        float translationY = sheet.getTranslationY();
        float density = this.density;
        // A fast downward fling past a small distance dismisses as well as dragging past a third of the height.
        boolean fling = velocityY > 1400.0f * density && translationY > density * 24.0f;
        // At density 2.75 a fling needs more than 3850 px/s and more than 66 px of travel. A
        // 900-pixel sheet dismisses by distance beyond 297 px. A cancelled gesture never
        // dismisses; it only springs back, and only if the sheet has moved.
        if (!cancelled && (translationY > sheet.getHeight() * 0.33f || fling)) {
            sheet.animate().translationY(sheet.getHeight()).setDuration(180L)
                    .withEndAction(new ProcessLifecycleOwner$$ExternalSyntheticLambda0(12, this)).start();
        } else if (translationY > 0.0f) {
            sheet.animate().translationY(0.0f).setInterpolator(new OvershootInterpolator(1.2f)).setDuration(260L)
                    .start();
        }
    }

    public final void move(MotionEvent event) {
        VelocityTracker velocityTracker = this.velocity;
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        // The slop is subtracted so the sheet starts from zero where dragging began instead of
        // jumping. With startY 500, raw Y 560 and slop 24, dy is 36 and the translation is 21.6.
        // Upward motion is clamped to zero.
        float dy = (event.getRawY() - this.startY) - ((float) this.slop);
        if (dy < 0.0f) {
            dy = 0.0f;
        }
        // Damped so the sheet trails the finger.
        this.sheet.setTranslationY(dy * 0.6f);
    }
}
