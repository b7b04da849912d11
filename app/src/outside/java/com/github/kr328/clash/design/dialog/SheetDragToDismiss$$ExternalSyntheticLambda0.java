/*
 * Routes touch events to one of two handlers, chosen by the integer given at construction. With 0,
 * a drag gesture becomes calls on SheetDragToDismiss. Any other value handles release events for a
 * DropdownMenuEndIconDelegate.
 */
package com.github.kr328.clash.design.dialog;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.DropdownMenuEndIconDelegate;

public final class SheetDragToDismiss$$ExternalSyntheticLambda0 implements View.OnTouchListener {
    public final int $r8$classId;
    public final Object f$0;

    public SheetDragToDismiss$$ExternalSyntheticLambda0(int i, Object obj) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.$r8$classId) {
            case 0: {
                SheetDragToDismiss dismiss = (SheetDragToDismiss) this.f$0;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dismiss.begin(motionEvent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release that never crossed the slop is passed as cancelled, so a plain
                        // tap only springs the sheet back and never dismisses it.
                        dismiss.end(!dismiss.dragging);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging latches once the finger has moved down more than slop pixels
                        // from startY; movement before that never reaches move. Each of these four
                        // actions returns true, so later events of the same gesture keep arriving
                        // here.
                        if (!dismiss.dragging && motionEvent.getRawY() - dismiss.startY > dismiss.slop) {
                            dismiss.dragging = true;
                        }
                        if (dismiss.dragging) {
                            dismiss.move(motionEvent);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        dismiss.end(true);
                        return true;
                    default:
                        return false;
                }
            }
            default: {
                DropdownMenuEndIconDelegate delegate = (DropdownMenuEndIconDelegate) this.f$0;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    long elapsed = SystemClock.uptimeMillis() - delegate.dropdownPopupActivatedAt;
                    // A release more than 300 ms after the last activation, or one timed before
                    // it, clears dropdownPopupDirty before showHideDropdown runs. The flag and
                    // timestamp are then reset for the next release.
                    if (elapsed < 0L || elapsed > 300L) {
                        delegate.dropdownPopupDirty = false;
                    }
                    delegate.showHideDropdown();
                    delegate.dropdownPopupDirty = true;
                    delegate.dropdownPopupActivatedAt = SystemClock.uptimeMillis();
                }
                // Returning false leaves the event for the view's own handling.
                return false;
            }
        }
    }
}
