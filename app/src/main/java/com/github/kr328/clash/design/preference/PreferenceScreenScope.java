/*
 * The PreferenceScreen that preferenceScreen builds into, holding the Context, the LinearLayout
 * root and the owning Design. As a CoroutineScope it reuses the design scope's coroutine context,
 * so coroutines started here share that scope's lifetime and cancellation.
 */
package com.github.kr328.clash.design.preference;

import android.content.Context;
import android.widget.LinearLayout;

import com.github.kr328.clash.design.Design;

import kotlin.coroutines.CoroutineContext;

public final class PreferenceScreenScope implements PreferenceScreen {
    private final Context context;
    private final LinearLayout root;
    public final Design design;

    public PreferenceScreenScope(Design design, Context context, LinearLayout linearLayout) {
        this.context = context;
        this.root = linearLayout;
        this.design = design;
    }

    @Override // com.github.kr328.clash.design.preference.PreferenceScreen
    public final Context getContext() {
        return this.context;
    }

    @Override // com.github.kr328.clash.design.preference.PreferenceScreen
    public final LinearLayout getRoot() {
        return this.root;
    }

    @Override // kotlinx.coroutines.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        // Read from design.scope on every call instead of being stored, so it always matches that
        // scope's current context.
        return this.design.scope.getCoroutineContext();
    }
}
