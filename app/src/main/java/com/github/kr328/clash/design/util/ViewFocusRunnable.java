/*
 * Runnable that focuses a view or raises the soft keyboard, the action picked by kind. Kind 0
 * requests focus and then posts a kind 1 runnable on the same view 300 ms later, so the keyboard
 * is asked for only after focus is taken. Kind 1 skips the request when no InputMethodManager is
 * found, and other kinds ask with flag 1.
 */
package com.github.kr328.clash.design.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewFocusRunnable implements Runnable {
    // 0: focus and show the keyboard later; 1: show the keyboard if available; otherwise: force the keyboard.
    public final int $r8$classId;
    public final View view;

    public ViewFocusRunnable(View view, int kind) {
        this.$r8$classId = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                View view = this.view;
                view.requestFocus();
                // The follow-up runs through the view's own message queue, 300 ms after this
                // runnable runs.
                view.postDelayed(new ViewFocusRunnable(view, 1), 300L);
                return;
            case 1:
                View view2 = this.view;
                InputMethodManager inputMethodManager = view2.getContext().getSystemService(InputMethodManager.class);
                if (inputMethodManager != null) {
                    // Flag 0 is a plain request that sets neither SHOW_IMPLICIT nor SHOW_FORCED.
                    inputMethodManager.showSoftInput(view2, 0);
                    return;
                }
                return;
            default:
                View view3 = this.view;
                view3.getContext().getSystemService(InputMethodManager.class).showSoftInput(view3, 1);
                return;
        }
    }
}
