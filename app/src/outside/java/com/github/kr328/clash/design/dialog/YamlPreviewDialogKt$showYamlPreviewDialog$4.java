/*
 * Holds the TextView and YamlPreview captured for a tab-selection listener of the YAML preview
 * dialog, both fixed at construction.
 */
package com.github.kr328.clash.design.dialog;

import android.widget.TextView;

import com.github.kr328.clash.service.model.YamlPreview;
import com.google.android.material.tabs.TabLayout$OnTabSelectedListener;

public final class YamlPreviewDialogKt$showYamlPreviewDialog$4 implements TabLayout$OnTabSelectedListener {
    public final TextView $text;
    public final YamlPreview $preview;

    public YamlPreviewDialogKt$showYamlPreviewDialog$4(TextView textView, YamlPreview yamlPreview) {
        this.$text = textView;
        this.$preview = yamlPreview;
    }
}
