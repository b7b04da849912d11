/*
 * Preference row that also accepts a title, a summary, an icon and a click callback given as a
 * Function0.
 */
package com.github.kr328.clash.design.preference;

import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function0;

public interface ClickablePreference extends Preference {
    void clicked(Function0 function0);

    void setIcon(Drawable drawable);

    void setSummary(CharSequence charSequence);

    void setTitle(CharSequence charSequence);
}
