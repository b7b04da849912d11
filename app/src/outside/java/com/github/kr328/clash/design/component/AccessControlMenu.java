/*
 * Builds the access-control popup menu, copies the sort order, system-app and reverse settings
 * from UiStore into its checked items, and turns item clicks into requests on a buffered channel.
 * The constructor inflates the menu resource into the MenuBuilder taken from menu.rootElement,
 * then stores this object in menu.idToElementMap. A click that changes a setting writes it to
 * UiStore first and then sends ReloadApps, so whoever handles the reload reads the new value.
 */
package com.github.kr328.clash.design.component;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu$OnMenuItemClickListener;
import androidx.camera.core.AndroidImageReaderProxy;
import androidx.startup.StartupException;

import com.caverock.androidsvg.SVG;
import com.github.kr328.clash.AccessControlActivity;
import com.github.kr328.clash.design.AccessControlDesign$Request;
import com.github.kr328.clash.design.model.AppInfoSort;
import com.github.kr328.clash.design.store.UiStore;
import com.github.kr328.clash.design.util.DiffKt;
import com.nemu.clashfest.clash.alpha.R;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.SendChannel;

public final class AccessControlMenu implements PopupMenu$OnMenuItemClickListener {
    public final SVG menu;
    public final BufferedChannel requests;
    public final UiStore uiStore;

    public AccessControlMenu(AccessControlActivity activity, View anchor, UiStore store, BufferedChannel channel) {
        this.uiStore = store;
        this.requests = channel;
        this.menu = new SVG(activity, anchor);
        MenuBuilder rootElement = (MenuBuilder) this.menu.rootElement;
        new SupportMenuInflater(activity).inflate(R.menu.menu_access_control, rootElement);
        // The sort ordinal picks which item starts checked: 0 is name, 1 is package name, 2 is
        // install time and 3 is update time. Any other ordinal throws StartupException.
        switch (((AppInfoSort) store.accessControlSort$delegate.getValue()).ordinal()) {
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
                throw new StartupException();
            }
        }
        // The menu item is checked when system apps are hidden
        rootElement.findItem(R.id.system_apps).setChecked(!((Boolean) store.accessControlSystemApp$delegate.getValue()).booleanValue());
        rootElement.findItem(R.id.reverse).setChecked(((Boolean) store.accessControlReverse$delegate.getValue()).booleanValue());
        if (DiffKt.isTelevision(activity)) {
            rootElement.findItem(R.id.external).setVisible(false);
        }
        this.menu.idToElementMap = this;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Toggling first means every later isChecked() read sees the state after this click.
        if (item.isCheckable()) {
            item.setChecked(!item.isChecked());
        }
        int itemId = item.getItemId();
        SendChannel requests = this.requests;
        // Selection requests change no setting and are sent without a reload.
        if (itemId == R.id.select_all) {
            requests.trySend_JP2dKIU(AccessControlDesign$Request.SelectAll);
        } else if (itemId == R.id.select_none) {
            requests.trySend_JP2dKIU(AccessControlDesign$Request.SelectNone);
        } else if (itemId == R.id.select_invert) {
            requests.trySend_JP2dKIU(AccessControlDesign$Request.SelectInvert);
        } else {
            AccessControlDesign$Request request = AccessControlDesign$Request.ReloadApps;
            UiStore uiStore = this.uiStore;
            if (itemId == R.id.system_apps) {
                // The item shows the inverse of the stored flag, so the new value is the negated
                // check state. For example, stored true leaves the item unchecked, and a click
                // checks it and stores false.
                boolean showSystemApps = !item.isChecked();
                AndroidImageReaderProxy delegate = uiStore.accessControlSystemApp$delegate;
                delegate.setValue(showSystemApps);
                // Each setting change is followed by ReloadApps. The trySend result is ignored, so
                // a send that fails is not retried.
                requests.trySend_JP2dKIU(request);
            } else if (itemId == R.id.name) {
                // Sort items set the order through UiStore.setAccessControlSort rather than
                // through a delegate, then reload.
                uiStore.setAccessControlSort(AppInfoSort.Label);
                requests.trySend_JP2dKIU(request);
            } else if (itemId == R.id.package_name) {
                uiStore.setAccessControlSort(AppInfoSort.PackageName);
                requests.trySend_JP2dKIU(request);
            } else if (itemId == R.id.install_time) {
                uiStore.setAccessControlSort(AppInfoSort.InstallTime);
                requests.trySend_JP2dKIU(request);
            } else if (itemId == R.id.update_time) {
                uiStore.setAccessControlSort(AppInfoSort.UpdateTime);
                requests.trySend_JP2dKIU(request);
            } else if (itemId == R.id.reverse) {
                // Unlike system apps, reverse is stored as the checked state directly.
                boolean reverse = item.isChecked();
                AndroidImageReaderProxy delegate = uiStore.accessControlReverse$delegate;
                delegate.setValue(reverse);
                requests.trySend_JP2dKIU(request);
            } else if (itemId == R.id.apply_bypass_preset) {
                requests.trySend_JP2dKIU(AccessControlDesign$Request.ApplyPreset);
            } else if (itemId == R.id.import_from_clipboard) {
                requests.trySend_JP2dKIU(AccessControlDesign$Request.Import);
            } else {
                if (itemId != R.id.export_to_clipboard) {
                    // Returning false leaves unknown items unhandled by this listener.
                    return false;
                }
                requests.trySend_JP2dKIU(AccessControlDesign$Request.Export);
            }
        }
        return true;
    }
}
