/*
 * The companion settings list for CompanionActivity (the language picker that shared this type
 * is LanguageSettingsDesign). The constructor inflates the common settings binding, fills the
 * header and stores the store it was given; binding and store are typed loosely (ViewDataBinding,
 * Object). getRoot returns the inflated binding's root.
 */
package com.github.kr328.clash.companion.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.camera.camera2.interop.CaptureRequestOptions$Builder$$ExternalSyntheticLambda0;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.CompanionActivity;
import com.github.kr328.clash.CompanionActivity$main$tv$1;
import com.github.kr328.clash.companion.CompanionStore;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.FilesDesign$swapFiles$2$1;
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding;
import com.github.kr328.clash.design.preference.PreferenceScreenScope;
import com.github.kr328.clash.design.preference.SwitchKt$switch$impl$1;
import com.github.kr328.clash.design.util.DiffKt;
import com.nemu.clashfest.clash.alpha.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.time.DurationKt;

import okhttp3.Cookie$Companion;

public final class CompanionDesign extends Design {
    /** Holds the DesignSettingsCommonBinding. */
    public final ViewDataBinding binding;
    /** Holds the CompanionStore; the settings lambdas cast it back to CompanionStore. */
    public final Object store;

    public CompanionDesign(CompanionActivity context, CompanionStore store,
                           CompanionActivity$main$tv$1 onAgentToggle) {
        super(context);
        this.store = store;

        DesignSettingsCommonBinding binding = DesignSettingsCommonBinding.inflate(
                LayoutInflater.from(context),
                DiffKt.getRoot(context)
        );
        this.binding = binding;
        binding.setSurface(getSurface());

        // Header
        CharSequence title = context.getTitle();
        // A null activity title becomes an empty string, so the header never receives null text.
        binding.header.screenTitle.setText(title != null ? title.toString() : "");

        // Content
        LinearLayout root = Cookie$Companion
            .preferenceScreen(
                this, context, new Function1<PreferenceScreenScope, Unit>() {
                    @Override
                    public Unit invoke(PreferenceScreenScope scope) {
                        DurationKt.category(scope, R.string.companion_agent_section);

                        // The switch state is bound to the store's agentEnabled property, passed
                        // by name and JVM getter descriptor ("Z" marks a boolean return).
                        DurationKt.switch_(
                                scope,
                                new FilesDesign$swapFiles$2$1(0, 1, CompanionStore.class,
                                        (CompanionStore) CompanionDesign.this.store,
                                        "agentEnabled", "getAgentEnabled()Z"),
                                R.drawable.ic_baseline_stack, R.string.companion_agent_enable_title,
                                R.string.companion_agent_enable_summary, new Function1<SwitchKt$switch$impl$1, Unit>() {
                                    @Override
                                    public Unit invoke(SwitchKt$switch$impl$1 sw) {
                                        // The switch listener captures onAgentToggle and this
                                        // design, so user toggles reach the activity's callback.
                                        sw.setListener(new CaptureRequestOptions$Builder$$ExternalSyntheticLambda0(onAgentToggle,
                                                10, CompanionDesign.this));
                                        return Unit.INSTANCE;
                                    }
                                }
                        );

                        // The five clickable rows all use
                        // CompanionDesign$$ExternalSyntheticLambda2 with this design and differ
                        // only in the integer argument, 0 to 4, in the order they are declared.
                        ResultKt.clickable(scope, R.string.companion_show_qr_title,
                                R.drawable.ic_baseline_language, R.string.companion_show_qr_summary,
                                new CompanionDesign$$ExternalSyntheticLambda2(CompanionDesign.this, 0));
                        ResultKt.clickable(scope, R.string.companion_show_pin_title, R.drawable.ic_baseline_bolt,
                                R.string.companion_show_pin_summary,
                                new CompanionDesign$$ExternalSyntheticLambda2(CompanionDesign.this, 1));
                        ResultKt.clickable(scope, R.string.companion_manage_pairings_title,
                                R.drawable.ic_baseline_hide, R.string.companion_manage_pairings_summary,
                                new CompanionDesign$$ExternalSyntheticLambda2(CompanionDesign.this, 2));

                        // A second section opens here, and the two rows after it follow it.
                        DurationKt.category(scope, R.string.companion_controller_section);
                        ResultKt.clickable(scope, R.string.companion_scan_title, R.drawable.ic_baseline_language,
                                R.string.companion_scan_summary,
                                new CompanionDesign$$ExternalSyntheticLambda2(CompanionDesign.this, 3));
                        ResultKt.clickable(scope, R.string.companion_devices_title,
                                R.drawable.ic_baseline_swap_horiz,
                                R.string.companion_devices_summary,
                                new CompanionDesign$$ExternalSyntheticLambda2(CompanionDesign.this, 4));

                        return Unit.INSTANCE;
                    }
                }
        ).root;

        // The list built above is appended into the common layout's content container below the
        // header.
        binding.content.addView(root);
    }

    @Override
    public View getRoot() {
        return binding.getRoot();
    }
}
