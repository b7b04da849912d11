/*
 * A single touch listener serving two kinds of target, chosen by classId. With 0 it drives a
 * SheetDragToDismiss drag and consumes the actions it handles. With any other value it toggles a
 * dropdown popup on finger-up and lets the event continue.
 */
package com.github.kr328.clash.design.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.DropdownMenuEndIconDelegate;

public final class SheetTouchListener implements View.OnTouchListener {
    /**
     * Must match the runtime type of target, which is cast without a check in each branch.
     */
    public final int classId;
    public final Object target;

    public SheetTouchListener(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (this.classId) {
            case 0:
                int action = event.getActionMasked();
                boolean consumed = true;
                // Masked action codes: 0 down, 1 up, 2 move, 3 cancel.
                switch (action) {
                    case 0:
                        ((SheetDragToDismiss) this.target).begin(event);
                        break;
                    case 1:
                        ((SheetDragToDismiss) this.target).end(!((SheetDragToDismiss) this.target).dragging);
                        break;
                    case 2:
                        // Dragging starts only once the finger has moved down more than slop
                        // pixels from startY; upward motion never starts it. This listener never
                        // clears the flag.
                        if (!((SheetDragToDismiss) this.target).dragging) {
                            float dy = event.getRawY() - ((SheetDragToDismiss) this.target).startY;
                            if (dy > ((SheetDragToDismiss) this.target).slop) {
                                ((SheetDragToDismiss) this.target).dragging = true;
                            }
                        }
                        if (((SheetDragToDismiss) this.target).dragging) {
                            ((SheetDragToDismiss) this.target).move(event);
                            break;
                        }
                        break;
                    case 3:
                        ((SheetDragToDismiss) this.target).end(true);
                        break;
                    default:
                        // Other actions, such as extra pointers going down or up, are not
                        // consumed.
                        consumed = false;
                        break;
                }
                return consumed;
            default:
                // Only ACTION_UP (1) toggles the popup; other actions fall through to return
                // false.
                if (event.getAction() == 1) {
                    long elapsed = System.currentTimeMillis() - ((DropdownMenuEndIconDelegate) this.target).dropdownPopupActivatedAt;
                    // If more than 300 ms have passed since the last activation, or the clock went
                    // backwards, the dirty flag is cleared before toggling. Within 300 ms it keeps
                    // the value set by the previous tap.
                    if (elapsed < 0 || elapsed > 300) {
                        ((DropdownMenuEndIconDelegate) this.target).dropdownPopupDirty = false;
                    }
                    ((DropdownMenuEndIconDelegate) this.target).showHideDropdown();
                    ((DropdownMenuEndIconDelegate) this.target).dropdownPopupDirty = true;
                    ((DropdownMenuEndIconDelegate) this.target).dropdownPopupActivatedAt = System.currentTimeMillis();
                }
                // Returns false so the view's own touch handling still runs.
                return false;
        }
    }
}
