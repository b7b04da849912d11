/*
 * Builds the app settings page on a preference screen that is passed in as an untyped argument. It
 * adds three category headings, each followed by switches bound to properties of the activity, the
 * UI store or the service store. It also adds a language list, which a coroutine on the main
 * dispatcher fills. Some switches get change callbacks, which either post requests to the design
 * or set the switch's own visibility or enabled state from flags fixed when the builder is made.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.AppSettingsActivity
import com.github.kr328.clash.AppSettingsActivityMark
import com.github.kr328.clash.design.model.AppLanguage
import com.github.kr328.clash.design.preference.OnChangedListener
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.preference.switch
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.store.ServiceStore
import com.nemu.clashfest.clash.alpha.R

/**
 * The visible and locked flags are copied into the callbacks when invoke runs, so a callback keeps
 * the value it was built with, not the switch's current state.
 */
class AppSettingsScreenBuilder(
    val activity: AppSettingsActivity,
    val uiStore: UiStore,
    val serviceStore: ServiceStore,
    val design: AppSettingsDesign,
    val visible: Boolean,
    val locked: Boolean,
) : Function1<Any?, Any> {
    override fun invoke(o: Any?): Any {
        // A null argument, or one that is not a PreferenceScreen, makes this cast throw before
        // anything is added to the screen.
        val screen = o as PreferenceScreen

        screen.category(R.string.behavior)

        // This switch reads and writes a property on the activity itself, unlike the others, which
        // go through UiStore or ServiceStore.
        screen.switch(
            value = activity::autoRestart,
            icon = R.drawable.ic_baseline_restore,
            title = R.string.auto_restart,
            summary = R.string.allow_clash_auto_restart,
        )

        screen.switch(
            value = uiStore::updateProfileBeforeConnect,
            icon = R.drawable.ic_baseline_update,
            title = R.string.update_before_connect_title,
            summary = R.string.update_before_connect_summary,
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
        // A selection change posts ApplyLanguage to design.requests (classId 0), rather than
        // ReCreateAllActivities.
        screen.selectableList(
            value = languageProperty,
            values = languages,
            valuesText = languageTexts,
            title = R.string.app_language,
            icon = R.drawable.ic_baseline_language,
        ) { listener = AppSettingsChangedListener(design, 0) }

        // A change shows or hides the launcher alias.
        screen.switch(
            value = uiStore::hideAppIcon,
            icon = R.drawable.ic_baseline_hide,
            title = R.string.hide_app_icon_title,
            summary = R.string.hide_app_icon_desc,
            configure = { listener = OnChangedListener { AppSettingsActivityMark(activity)(uiStore.hideAppIcon) } },
        )

        // A change applies the choice to the app's tasks.
        screen.switch(
            value = uiStore::hideFromRecents,
            icon = R.drawable.ic_baseline_stack,
            title = R.string.hide_from_recents_title,
            summary = R.string.hide_from_recents_desc,
            configure = { listener = OnChangedListener { activity.applyHideFromRecents() } },
        )

        // Ids 0, 1 and 2 each reset this switch's visibility to the builder's visible flag on
        // every change, whatever the new switch value is.
        screen.switch(
            value = uiStore::dnsHostsEnabled,
            icon = R.drawable.ic_baseline_language,
            title = R.string.dns_hosts_experimental_title,
            summary = R.string.dns_hosts_experimental_summary,
            configure = { listener = OnChangedListener { AppSettingsVisibilityAction(0, visible)(this) } },
        )

        screen.switch(
            value = uiStore::tunnelsEnabled,
            icon = R.drawable.ic_baseline_swap_horiz,
            title = R.string.tunnels_experimental_title,
            summary = R.string.tunnels_experimental_summary,
            configure = { listener = OnChangedListener { AppSettingsVisibilityAction(1, visible)(this) } },
        )

        screen.switch(
            value = uiStore::expertEnabled,
            icon = R.drawable.ic_baseline_bolt,
            title = R.string.expert_features_title,
            summary = R.string.expert_features_summary,
            configure = { listener = OnChangedListener { AppSettingsVisibilityAction(2, visible)(this) } },
        )

        screen.category(R.string.service)

        // Id 3 uses locked: after a change the switch is disabled when locked is true and enabled
        // when it is false.
        screen.switch(
            value = serviceStore::dynamicNotification,
            icon = R.drawable.ic_baseline_domain,
            title = R.string.show_traffic,
            summary = R.string.show_traffic_summary,
            configure = { listener = OnChangedListener { AppSettingsVisibilityAction(3, locked)(this) } },
        )

        // This switch has no change callback, so toggling it only updates serviceStore.
        screen.switch(
            value = serviceStore::allowExternalControl,
            icon = R.drawable.ic_baseline_stack,
            title = R.string.allow_external_control_title,
            summary = R.string.allow_external_control_summary,
        )

        // Unit satisfies the Function1<Any?, Any> return type.
        return Unit
    }
}
