/*
 * Builds the access-control popup menu, copies the sort order, system-app and reverse settings
 * from UiStore into its checked items, and turns item clicks into requests on a buffered channel.
 * The constructor inflates the menu resource into the popup's MenuBuilder, then sets this object
 * as the popup's item-click listener. A click that changes a setting writes it to
 * UiStore first and then sends ReloadApps, so whoever handles the reload reads the new value.
 */
package com.github.kr328.clash.design.component;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.startup.StartupException;

import com.github.kr328.clash.AccessControlActivity;
import com.github.kr328.clash.design.AccessControlDesign;
import com.github.kr328.clash.design.model.AppInfoSort;
import com.github.kr328.clash.design.store.UiStore;
import com.github.kr328.clash.design.util.DiffKt;
import com.nemu.clashfest.clash.alpha.R;

import kotlinx.coroutines.channels.SendChannel;

public final class AccessControlMenu implements PopupMenu.OnMenuItemClickListener {
    public final PopupMenu menu;
    public final SendChannel<AccessControlDesign.Request> requests;
    public final UiStore uiStore;

    public AccessControlMenu(AccessControlActivity activity, View anchor, UiStore store, SendChannel<AccessControlDesign.Request> channel) {
        this.uiStore = store;
        this.requests = channel;
        this.menu = new PopupMenu(activity, anchor);
        MenuBuilder rootElement = (MenuBuilder) this.menu.getMenu();
        new SupportMenuInflater(activity).inflate(R.menu.menu_access_control, rootElement);
        // The sort ordinal picks which item starts checked: 0 is name, 1 is package name, 2 is
        // install time and 3 is update time. Any other ordinal throws StartupException.
        switch (store.getAccessControlSort().ordinal()) {
            case 0: {
                rootElement.findItem(R.id.name).setChecked(true);
                break;
            }
            case 1: {
                rootElement.findItem(R.id.package_name).setChecked(true);
                break;
            }
            case 2: {
                rootElement.findItem(R.id.install_time).setChecked(true);
                break;
            }
            case 3: {
                rootElement.findItem(R.id.update_time).setChecked(true);
                break;
            }
            default: {
                throw new StartupException("Unknown sort order");
            }
        }
        // The menu item is checked when system apps are hidden
        rootElement.findItem(R.id.system_apps).setChecked(!store.getAccessControlSystemApp());
        rootElement.findItem(R.id.reverse).setChecked(store.getAccessControlReverse());
        if (DiffKt.isTelevision(activity)) {
            rootElement.findItem(R.id.external).setVisible(false);
        }
        this.menu.setOnMenuItemClickListener(this);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Toggling first means every later isChecked() read sees the state after this click.
        if (item.isCheckable()) {
            item.setChecked(!item.isChecked());
        }
        int itemId = item.getItemId();
        SendChannel<AccessControlDesign.Request> requests = this.requests;
        // Selection requests change no setting and are sent without a reload.
        if (itemId == R.id.select_all) {
            requests.offer(AccessControlDesign.Request.SelectAll);
        } else if (itemId == R.id.select_none) {
            requests.offer(AccessControlDesign.Request.SelectNone);
        } else if (itemId == R.id.select_invert) {
            requests.offer(AccessControlDesign.Request.SelectInvert);
        } else {
            AccessControlDesign.Request request = AccessControlDesign.Request.ReloadApps;
            UiStore uiStore = this.uiStore;
            if (itemId == R.id.system_apps) {
                // The item shows the inverse of the stored flag, so the new value is the negated
                // check state. For example, stored true leaves the item unchecked, and a click
                // checks it and stores false.
                boolean showSystemApps = !item.isChecked();
                uiStore.setAccessControlSystemApp(showSystemApps);
                // Each setting change is followed by ReloadApps. The trySend result is ignored, so
                // a send that fails is not retried.
                requests.offer(request);
            } else if (itemId == R.id.name) {
                // Sort items set the order through UiStore.setAccessControlSort, then reload.
                uiStore.setAccessControlSort(AppInfoSort.Label);
                requests.offer(request);
            } else if (itemId == R.id.package_name) {
                uiStore.setAccessControlSort(AppInfoSort.PackageName);
                requests.offer(request);
            } else if (itemId == R.id.install_time) {
                uiStore.setAccessControlSort(AppInfoSort.InstallTime);
                requests.offer(request);
            } else if (itemId == R.id.update_time) {
                uiStore.setAccessControlSort(AppInfoSort.UpdateTime);
                requests.offer(request);
            } else if (itemId == R.id.reverse) {
                // Unlike system apps, reverse is stored as the checked state directly.
                boolean reverse = item.isChecked();
                uiStore.setAccessControlReverse(reverse);
                requests.offer(request);
            } else if (itemId == R.id.apply_bypass_preset) {
                requests.offer(AccessControlDesign.Request.OpenPresetPicker);
            } else if (itemId == R.id.import_from_clipboard) {
                requests.offer(AccessControlDesign.Request.SelectImport);
            } else {
                if (itemId != R.id.export_to_clipboard) {
                    // Returning false leaves unknown items unhandled by this listener.
                    return false;
                }
                requests.offer(AccessControlDesign.Request.SelectExport);
            }
        }
        return true;
    }
}
