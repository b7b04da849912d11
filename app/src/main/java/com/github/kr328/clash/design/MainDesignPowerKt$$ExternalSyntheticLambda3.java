package com.github.kr328.clash.design;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Press feedback: the view shrinks to 94% on down and springs back on up or cancel.
 */
public final /* synthetic */ class MainDesignPowerKt$$ExternalSyntheticLambda3 implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                view.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(2.4f)).setDuration(340L).start();
            }
        } else {
            view.performHapticFeedback(1);
            view.animate().cancel();
            view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90L).start();
        }
        // Returning false lets the click listener still receive the event.
        return false;
    }
}
