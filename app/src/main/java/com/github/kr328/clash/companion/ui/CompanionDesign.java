/*
 * The companion settings list for CompanionActivity (the language picker that shared this type
 * is LanguageSettingsDesign). The constructor inflates the common settings binding, fills the
 * header and stores the store it was given; binding and store are typed loosely (ViewDataBinding,
 * Object). getRoot returns the inflated binding's root.
 */
package com.github.kr328.clash.companion.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.CompanionActivity;
import com.github.kr328.clash.companion.CompanionStore;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding;
import com.github.kr328.clash.design.preference.CategoryKt;
import com.github.kr328.clash.design.preference.ClickableKt;
import com.github.kr328.clash.design.preference.ClickablePreferenceRow;
import com.github.kr328.clash.design.preference.PreferenceScreen;
import com.github.kr328.clash.design.preference.ScreenKt;
import com.github.kr328.clash.design.preference.SwitchImpl;
import com.github.kr328.clash.design.util.DiffKt;
import com.nemu.clashfest.clash.alpha.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.MutablePropertyReference0Impl;

public final class CompanionDesign extends Design<CompanionDesign.Request> {
    /** Holds the DesignSettingsCommonBinding. */
    public final ViewDataBinding binding;
    /** Holds the CompanionStore; the settings lambdas cast it back to CompanionStore. */
    public final Object store;

    /** The rows' requests, in the order the rows are declared. */
    public enum Request {
        ShowQr, ShowPin, ManagePairings, Scan, Devices
    }

    public CompanionDesign(CompanionActivity context, CompanionStore store,
                           Function1<Boolean, Unit> onAgentToggle) {
        super(context);
        this.store = store;

        DesignSettingsCommonBinding binding = DesignSettingsCommonBinding.inflate(
                LayoutInflater.from(context),
                DiffKt.getRoot(context), false
        );
        this.binding = binding;
        binding.setSurface(surface);

        // Header
        CharSequence title = context.getTitle();
        // A null activity title becomes an empty string, so the header never receives null text.
        binding.header.screenTitle.setText(title != null ? title.toString() : "");

        // Content
        LinearLayout root = ScreenKt
            .preferenceScreen(
                this, context, new Function1<PreferenceScreen, Unit>() {
                    @Override
                    public Unit invoke(PreferenceScreen scope) {
                        CategoryKt.category(scope, R.string.companion_agent_section);

                        // The switch state is bound to the store's agentEnabled property, passed
                        // by name and JVM getter descriptor ("Z" marks a boolean return).
                        PreferenceSwitch.switch_(
                                scope,
                                new MutablePropertyReference0Impl((CompanionStore) CompanionDesign.this.store,
                                        CompanionStore.class, "agentEnabled", "getAgentEnabled()Z", 0),
                                R.drawable.ic_baseline_stack, R.string.companion_agent_enable_title,
                                R.string.companion_agent_enable_summary, new Function1<SwitchImpl, Unit>() {
                                    @Override
                                    public Unit invoke(SwitchImpl sw) {
                                        // The switch listener hands the new state to
                                        // onAgentToggle, so user toggles reach the activity's
                                        // callback.
                                        sw.setListener(() -> onAgentToggle.invoke(
                                                ((CompanionStore) CompanionDesign.this.store).getAgentEnabled()));
                                        return Unit.INSTANCE;
                                    }
                                }
                        );

                        // The five clickable rows all use
                        // CompanionDesign$$ExternalSyntheticLambda2 with this design and differ
                        // only in the integer argument, 0 to 4, in the order they are declared.
                        ClickableKt.clickable(scope, R.string.companion_show_qr_title,
                                R.drawable.ic_baseline_language, R.string.companion_show_qr_summary,
                                new RowClick(CompanionDesign.this, 0));
                        ClickableKt.clickable(scope, R.string.companion_show_pin_title, R.drawable.ic_baseline_bolt,
                                R.string.companion_show_pin_summary,
                                new RowClick(CompanionDesign.this, 1));
                        ClickableKt.clickable(scope, R.string.companion_manage_pairings_title,
                                R.drawable.ic_baseline_hide, R.string.companion_manage_pairings_summary,
                                new RowClick(CompanionDesign.this, 2));

                        // A second section opens here, and the two rows after it follow it.
                        CategoryKt.category(scope, R.string.companion_controller_section);
                        ClickableKt.clickable(scope, R.string.companion_scan_title, R.drawable.ic_baseline_language,
                                R.string.companion_scan_summary,
                                new RowClick(CompanionDesign.this, 3));
                        ClickableKt.clickable(scope, R.string.companion_devices_title,
                                R.drawable.ic_baseline_swap_horiz,
                                R.string.companion_devices_summary,
                                new RowClick(CompanionDesign.this, 4));

                        return Unit.INSTANCE;
                    }
                }
        ).getRoot();

        // The list built above is appended into the common layout's content container below the
        // header.
        binding.content.addView(root);
    }

    @Override
    public View getRoot() {
        return binding.getRoot();
    }

    /** Makes a row's tap send the request at [index] of Request. */
    private static final class RowClick implements Function1<ClickablePreferenceRow, Unit> {
        private final CompanionDesign design;
        private final int index;

        RowClick(CompanionDesign design, int index) {
            this.design = design;
            this.index = index;
        }

        @Override
        public Unit invoke(ClickablePreferenceRow row) {
            row.clicked(() -> {
                design.requests.offer(Request.values()[index]);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }
    }
}
