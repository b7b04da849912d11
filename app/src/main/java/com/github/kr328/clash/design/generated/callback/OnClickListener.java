/*
 * The click listener data binding hangs on bound views: it forwards a click to its binding with
 * the number of the expression that was clicked.
 */
package com.github.kr328.clash.design.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId);
    }

    /** The binding that runs the clicked expression. */
    public interface Listener {
        void _internalCallbackOnClick(int sourceId);
    }
}
