/*
 * Gives a touched view press feedback: a haptic tick and a quick shrink to 94% on press, and an
 * overshooting spring back to full size on release or cancel.
 */
package com.github.kr328.clash.design;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public final /* synthetic */ class PowerCardPressFeedback implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                view.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(2.4f)).setDuration(340L).start();
            }
        } else {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Stops any release bounce still running, so the shrink starts from the view's current
            // scale.
            view.animate().cancel();
            view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90L).start();
        }
        // Returning false leaves the event to the view's own onTouchEvent, so clicks and other
        // handling still run.
        return false;
    }
}
