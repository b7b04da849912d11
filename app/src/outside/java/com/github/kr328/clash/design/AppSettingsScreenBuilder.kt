/*
 * Builds the app settings page on a preference screen that is passed in as an untyped argument. It
 * adds three category headings, each followed by switches bound to properties of the activity, the
 * UI store or the service store. It also adds a language list, which a coroutine on the main
 * dispatcher fills. Some switches get change callbacks, which either post requests to the design
 * or set the switch's own visibility or enabled state from flags fixed when the builder is made.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.AppSettingsActivity
import com.github.kr328.clash.CompanionActivityTv
import com.github.kr328.clash.FilesActivityLambda
import com.github.kr328.clash.MainDashboardLambda
import com.github.kr328.clash.design.model.AppLanguage
import com.github.kr328.clash.design.preference.PreferenceScreenImpl
import com.github.kr328.clash.design.preference.SelectableListCoroutine
import com.github.kr328.clash.design.preference.SelectableListImpl
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.store.ServiceStore
import com.nemu.clashfest.clash.alpha.R
import kotlin.time.category
import kotlin.time.switch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The visible and locked flags are copied into the callbacks when invoke runs, so a callback keeps
 * the value it was built with, not the switch's current state.
 */
class AppSettingsScreenBuilder(
    val activity: AppSettingsActivity,
    val uiStore: UiStore,
    val serviceStore: ServiceStore,
    val design: RoutingHubDesign,
    val tv: CompanionActivityTv,
    val visible: Boolean,
    val locked: Boolean,
) : Function1<Any?, Any> {
    override fun invoke(o: Any?): Any {
        // A null argument, or one that is not a PreferenceScreenImpl, makes this cast throw before
        // anything is added to the screen.
        val screen = o as PreferenceScreenImpl

        screen.category(R.string.behavior)

        // This switch reads and writes a property on the activity itself, unlike the others, which
        // go through UiStore or ServiceStore.
        screen.switch(
            property = activity::autoRestart,
            iconResourceId = R.drawable.ic_baseline_restore,
            titleResourceId = R.string.auto_restart,
            summaryResourceId = R.string.allow_clash_auto_restart,
        )

        screen.switch(
            property = uiStore::updateProfileBeforeConnect,
            iconResourceId = R.drawable.ic_baseline_update,
            titleResourceId = R.string.update_before_connect_title,
            summaryResourceId = R.string.update_before_connect_summary,
        )

        screen.category(R.string.interface_)

        // Language picker: the list is bound to the store and filled on the main dispatcher
        val languageProperty = uiStore::appLanguage
        val languages = AppLanguage.values()
        val languageTexts = arrayOf(
            R.string.app_language_system,
            R.string.app_language_en,
            R.string.app_language_ru,
            R.string.app_language_zh,
        )
        // The same label array is passed here for display and again to the coroutine, together
        // with the enum values.
        val languageList = SelectableListImpl(
            screen,
            R.string.app_language,
            R.drawable.ic_baseline_language,
            languageTexts,
        )
        // classId 0 makes a selection change post ApplyLanguage to design.requests, rather than
        // ReCreateAllActivities.
        languageList.listener = AppSettingsChangedListener(design, 0)
        // The screen serves as the CoroutineScope here, and the coroutine gets the list, the enum
        // values, the store property and the labels.
        screen.launch(
            Dispatchers.Main,
            block = SelectableListCoroutine(languageList, languages, languageProperty, screen, languageTexts, null),
        )

        // The change callback gets tv, uiStore and the id 7.
        screen.switch(
            property = uiStore::hideAppIcon,
            iconResourceId = R.drawable.ic_baseline_hide,
            titleResourceId = R.string.hide_app_icon_title,
            summaryResourceId = R.string.hide_app_icon_desc,
            onChange = MainDashboardLambda(tv, 7, uiStore),
        )

        // The change callback gets design and the id 7.
        screen.switch(
            property = uiStore::hideFromRecents,
            iconResourceId = R.drawable.ic_baseline_stack,
            titleResourceId = R.string.hide_from_recents_title,
            summaryResourceId = R.string.hide_from_recents_desc,
            onChange = FilesActivityLambda(7, design),
        )

        // Ids 0, 1 and 2 each reset this switch's visibility to the builder's visible flag on
        // every change, whatever the new switch value is.
        screen.switch(
            property = uiStore::dnsHostsEnabled,
            iconResourceId = R.drawable.ic_baseline_language,
            titleResourceId = R.string.dns_hosts_experimental_title,
            summaryResourceId = R.string.dns_hosts_experimental_summary,
            onChange = AppSettingsVisibilityAction(0, visible),
        )

        screen.switch(
            property = uiStore::tunnelsEnabled,
            iconResourceId = R.drawable.ic_baseline_swap_horiz,
            titleResourceId = R.string.tunnels_experimental_title,
            summaryResourceId = R.string.tunnels_experimental_summary,
            onChange = AppSettingsVisibilityAction(1, visible),
        )

        screen.switch(
            property = uiStore::expertEnabled,
            iconResourceId = R.drawable.ic_baseline_bolt,
            titleResourceId = R.string.expert_features_title,
            summaryResourceId = R.string.expert_features_summary,
            onChange = AppSettingsVisibilityAction(2, visible),
        )

        screen.category(R.string.service)

        // Id 3 uses locked: after a change the switch is disabled when locked is true and enabled
        // when it is false.
        screen.switch(
            property = serviceStore::dynamicNotification,
            iconResourceId = R.drawable.ic_baseline_domain,
            titleResourceId = R.string.show_traffic,
            summaryResourceId = R.string.show_traffic_summary,
            onChange = AppSettingsVisibilityAction(3, locked),
        )

        // This switch has no change callback, so toggling it only updates serviceStore.
        screen.switch(
            property = serviceStore::allowExternalControl,
            iconResourceId = R.drawable.ic_baseline_stack,
            titleResourceId = R.string.allow_external_control_title,
            summaryResourceId = R.string.allow_external_control_summary,
        )

        // Unit satisfies the Function1<Any?, Any> return type.
        return Unit
    }
}
