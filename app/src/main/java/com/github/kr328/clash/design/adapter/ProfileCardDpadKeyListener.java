/*
 * Moves D-pad focus within profile cards, using one of two behaviors chosen by $r8$classId.
 * Behavior 0 leaves a ViewGroup: DOWN searches the LinearLayout from the group's bottom edge, and
 * RIGHT searches the group from its left edge. Any other id moves left or right among the group's
 * views, with the LinearLayout as the LEFT fallback and the enclosing RecyclerView as the RIGHT
 * fallback. Only ACTION_DOWN is acted on, and any other key returns false.
 */
package com.github.kr328.clash.design.adapter;

import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final /* synthetic */ class ProfileCardDpadKeyListener implements View.OnKeyListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ FocusFinder f$0;
    public final /* synthetic */ ViewGroup f$1;
    public final /* synthetic */ LinearLayout f$2;

    public /* synthetic */ ProfileCardDpadKeyListener(FocusFinder focusFinder, ViewGroup viewGroup, LinearLayout linearLayout, int i) {
        this.$r8$classId = i;
        this.f$0 = focusFinder;
        this.f$1 = viewGroup;
        this.f$2 = linearLayout;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.$r8$classId) {
            case 0: {
                // The key counts as consumed only when a target is found and accepts focus.
                boolean handled = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    FocusFinder focusFinder = this.f$0;
                    ViewGroup group = this.f$1;
                    View target;
                    if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Search the container just below the bottom edge of the group.
                        int bottom = group.getBottom();
                        LinearLayout container = this.f$2;
                        int width = container.getWidth();
                        // The rect is a zero-height line across the container's width at
                        // group.getBottom(), and the search runs downward from it inside the
                        // container.
                        target = focusFinder.findNextFocusFromRect(container,
                                new Rect(0, bottom, width, group.getBottom()), View.FOCUS_DOWN);
                    } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // A zero-width strip along the group's left edge and full height, so the
                        // first focusable to the right of that edge inside the group is chosen.
                        target = focusFinder.findNextFocusFromRect(group,
                                new Rect(0, 0, 0, group.getHeight()), View.FOCUS_RIGHT);
                    } else {
                        target = null;
                    }
                    if (target != null && target.requestFocus()) {
                        handled = true;
                    }
                }
                return handled;
            }
            default: {
                boolean handled = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    FocusFinder focusFinder = this.f$0;
                    ViewGroup group = this.f$1;
                    // In this behavior f$2 is the anchor: it takes focus on LEFT when nothing lies
                    // further left, and it is the starting point of the wider RIGHT search.
                    View anchor = this.f$2;
                    if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                        View next = focusFinder.findNextFocus(group, view, View.FOCUS_LEFT);
                        // Example: with the leftmost child focused, findNextFocus returns null, so
                        // the anchor is focused and its requestFocus result is returned.
                        handled = (next != null ? next : anchor).requestFocus();
                    } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        View next = focusFinder.findNextFocus(group, view, View.FOCUS_RIGHT);
                        if (next == null) {
                            // Nothing further right in the group: look in the enclosing RecyclerView.
                            ViewParent anchorParent = anchor.getParent();
                            View ancestor = anchorParent instanceof View ? (View) anchorParent : null;
                            // Climbs parents until a RecyclerView is met; if the chain ends first,
                            // ancestor becomes null and next stays null.
                            while (ancestor != null && !(ancestor instanceof RecyclerView)) {
                                ViewParent parent = ancestor.getParent();
                                ancestor = parent instanceof View ? (View) parent : null;
                            }
                            if (ancestor instanceof ViewGroup) {
                                next = FocusFinder.getInstance().findNextFocus((ViewGroup) ancestor, anchor, View.FOCUS_RIGHT);
                                // Ignore a target that lies inside the anchor itself.
                                View walker = next;
                                // Walks up from the candidate itself; reaching the anchor means
                                // the candidate is the anchor or inside it, which would leave
                                // focus in place, so the candidate is dropped.
                                while (walker != null && walker != anchor) {
                                    ViewParent parent = walker.getParent();
                                    walker = parent instanceof View ? (View) parent : null;
                                }
                                if (walker != null) {
                                    next = null;
                                }
                            }
                        }
                        // With no target the key is still consumed.
                        handled = next == null || next.requestFocus();
                    }
                }
                // RIGHT returns true even with no target, which keeps the system from moving
                // focus; LEFT returns the requestFocus result.
                return handled;
            }
        }
    }
}
