/*
 * The tab-selection listener of the YAML preview dialog: tab 0 shows the proposed YAML in the
 * captured TextView, the other tab the diff.
 */
package com.github.kr328.clash.design.dialog;

import android.widget.TextView;

import com.github.kr328.clash.service.model.YamlPreview;
import com.google.android.material.tabs.TabLayout;

public final class YamlPreviewDialogKt$showYamlPreviewDialog$4 implements TabLayout.OnTabSelectedListener {
    public final TextView $text;
    public final YamlPreview $preview;

    public YamlPreviewDialogKt$showYamlPreviewDialog$4(TextView textView, YamlPreview yamlPreview) {
        this.$text = textView;
        this.$preview = yamlPreview;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.$text.setText(tab.getPosition() == 0 ? this.$preview.proposedYaml : this.$preview.diff);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
