/*
 * One click listener serves eleven unrelated buttons, chosen by $r8$classId. Each id expects its
 * own object types in f$0, f$1 and f$2, and onClick casts them for that branch alone. The general
 * constructor stores its arguments in the order f$0, f$1, f$2. The three-argument constructor
 * instead fixes id 8 and places the dialog in f$0, so the two must not be mixed up. The branches
 * cover sheet choices, an update check, rule edits, doc links, app selection, connection rows,
 * proxy pings, YAML copying and opening profile properties.
 */
package com.github.kr328.clash.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.github.kr328.clash.BaseActivity;
import com.github.kr328.clash.FilesActivity$$ExternalSyntheticLambda0;
import com.github.kr328.clash.MainAppUpdates$bindOpenAbout$1$1$$ExternalSyntheticLambda0;
import com.github.kr328.clash.MainDashboard$$ExternalSyntheticLambda3;
import com.github.kr328.clash.PropertiesActivity;
import com.github.kr328.clash.core.model.ConnectionTracker;
import com.github.kr328.clash.core.model.Proxy;
import com.github.kr328.clash.core.model.ProxyGroup;
import com.github.kr328.clash.design.GeoSettingsDesign;
import com.github.kr328.clash.design.MainDesign$showAbout$2;
import com.github.kr328.clash.design.MainDesign$showAbout$2$5$1$1;
import com.github.kr328.clash.design.RulesHubDesign;
import com.github.kr328.clash.design.SubscriptionIdentityDesign$DocLink;
import com.github.kr328.clash.design.SubscriptionIdentityDesign$Request$OpenUrl;
import com.github.kr328.clash.design.adapter.AppAdapter;
import com.github.kr328.clash.design.adapter.AppAdapter$Holder;
import com.github.kr328.clash.design.adapter.ConnectionsAdapter;
import com.github.kr328.clash.design.adapter.ConnectionsAdapter$Holder;
import com.github.kr328.clash.design.adapter.ProfileAdapter;
import com.github.kr328.clash.design.adapter.RemoteProxyPickerSheet;
import com.github.kr328.clash.design.adapter.RemoteProxyPickerSheet$Item$Node;
import com.github.kr328.clash.design.databinding.AdapterAppBindingImpl;
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog;
import com.github.kr328.clash.design.model.AppInfo;
import com.github.kr328.clash.service.model.Profile;
import com.github.kr328.clash.service.model.RuleItem;
import com.github.kr328.clash.service.model.YamlPreview;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.nemu.clashfest.clash.alpha.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import com.github.kr328.clash.common.util.IntentKt;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Reflection;

public final class BypassPresetSheetKt$$ExternalSyntheticLambda0 implements View.OnClickListener {

    /**
     * Selects the branch in onClick. If it does not match the types stored in the three f$ fields,
     * the casts throw ClassCastException at click time.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$0;

    /**
     * Matches only branch 8, which expects the callback in f$1, the string in f$2 and the dialog
     * in f$0.
     */
    public BypassPresetSheetKt$$ExternalSyntheticLambda0(FilesActivity$$ExternalSyntheticLambda0 callback,
            String value, AppBottomSheetDialog dialog) {
        this.$r8$classId = 8;
        this.f$1 = callback;
        this.f$2 = value;
        this.f$0 = dialog;
    }

    @Override
    public void onClick(View view) {
        switch ($r8$classId) {
            case 0:
                // The sheet is dismissed before the preset is handed to the callback. Branch 8
                // uses the reverse order.
                AppBottomSheetDialog dialog = (AppBottomSheetDialog) f$0;
                dialog.dismiss();
                ((MainDashboard$$ExternalSyntheticLambda3) f$1).invoke((BypassPreset) f$2);
                break;

            case 1:
                MaterialButton scanButton = (MaterialButton) f$0;
                // A click on a disabled button does nothing. Otherwise the status is first shown
                // as null and loading turned on, and only then does the check start.
                if (scanButton.isEnabled()) {
                    TextView statusText = (TextView) f$2;
                    MainDesign$showAbout$2.invokeSuspend$showStatus(statusText, null);
                    MainDesign$showAbout$2.invokeSuspend$lambda$15$setLoading(scanButton, true);

                    // The check receives two continuations. One wraps the button and is used for
                    // the installer. The other, built with id 17, holds the status text for the
                    // no-update outcome.
                    MainDesign$showAbout$2$5$1$1 onOpenInstaller = new MainDesign$showAbout$2$5$1$1(scanButton);
                    FilesActivity$$ExternalSyntheticLambda0 onNoUpdate =
                            new FilesActivity$$ExternalSyntheticLambda0(17, statusText);

                    ((MainAppUpdates$bindOpenAbout$1$1$$ExternalSyntheticLambda0) f$1)
                            .invoke(onOpenInstaller, onNoUpdate);
                }
                break;

            case 2:
                String ruleId = (String) f$1;
                RuleItem updatedRule = (RuleItem) f$2;
                RulesHubDesign rulesDesign = (RulesHubDesign) f$0;
                // The stored rule is passed through a FilesActivity$$ExternalSyntheticLambda0 with
                // id 21, and the design applies it to the entry named by ruleId.
                rulesDesign.mutateRule(ruleId,
                        new FilesActivity$$ExternalSyntheticLambda0(21, updatedRule));
                break;

            case 3:
                SubscriptionIdentityDesign$DocLink docLink =
                        (SubscriptionIdentityDesign$DocLink) f$2;
                // The layout's context resolves the link's string resource into the URL.
                // trySend_JP2dKIU then offers the request to the channel without suspending the
                // click handler.
                Context context = ((LinearLayout) f$1).getContext();
                String url = context.getString(docLink.urlRes);
                ((GeoSettingsDesign) f$0).requests.trySend_JP2dKIU(
                        new SubscriptionIdentityDesign$Request$OpenUrl(url));
                break;

            case 4:
                AppAdapter$Holder holder = (AppAdapter$Holder) f$0;
                AppAdapter adapter = (AppAdapter) f$1;
                AdapterAppBindingImpl binding = holder.binding;
                AppInfo appInfo = (AppInfo) f$2;
                // The binding's current flag decides the direction, which keeps the adapter's
                // selected set and the checkbox state in step. For example, with mSelected true
                // the package is removed and the flag set false.
                boolean isSelected = binding.mSelected;
                String packageName = appInfo.packageName;
                if (isSelected) {
                    adapter.selected.remove(packageName);
                    binding.setSelected(false);
                } else {
                    adapter.selected.add(packageName);
                    binding.setSelected(true);
                }
                break;

            case 5:
                ConnectionsAdapter connectionsAdapter = (ConnectionsAdapter) f$0;
                ConnectionTracker connection = (ConnectionTracker) f$1;
                // A set's add returns false when the id is already present, so one lookup toggles
                // the row: a first click expands it and a second collapses it.
                if (!connectionsAdapter.expandedIds.add(connection.id)) {
                    connectionsAdapter.expandedIds.remove(connection.id);
                }
                int adapterPosition = ((ConnectionsAdapter$Holder) f$2).getBindingAdapterPosition();
                // getBindingAdapterPosition returns -1 when the holder is not bound to a position,
                // and the row refresh is skipped in that case.
                if (adapterPosition != -1) {
                    connectionsAdapter.notifyItemChanged(adapterPosition);
                }
                break;

            case 6:
                SVG svgRoot = (SVG) f$0;
                // The adapter is reached through the rootElement of the object in f$0.
                ProfileAdapter profileAdapter = (ProfileAdapter) svgRoot.rootElement;
                Profile profile = (Profile) f$1;
                String groupName = (String) f$2;

                // The group being pinged is recorded against the profile uuid before the ping
                // starts, and it replaces any earlier group for that uuid.
                profileAdapter.pingingGroupByUuid.put(profile.uuid, groupName);

                ProxyGroup group = profileAdapter.selection.proxyGroupForRow$design_alphaRelease(profile, groupName);
                List proxyNames;
                if (group != null && group.proxies != null) {
                    Iterable proxies = group.proxies;
                    // collectionSizeOrDefault presizes the list to the collection size, or to 10
                    // when proxies is not a Collection.
                    ArrayList names = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(proxies, 10));
                    Iterator iterator = proxies.iterator();
                    while (iterator.hasNext()) {
                        names.add(((Proxy) iterator.next()).name);
                    }
                    proxyNames = names;
                } else {
                    proxyNames = null;
                }

                // A missing group or a null proxy list both become EmptyList, so onPingAll never
                // receives null names.
                if (proxyNames == null) {
                    proxyNames = EmptyList.INSTANCE;
                }

                profileAdapter.onPingAll.invoke(profile, groupName, proxyNames, "");
                break;

            case 7:
                RemoteProxyPickerSheet$Item$Node node =
                        (RemoteProxyPickerSheet$Item$Node) f$0;
                RemoteProxyPickerSheet picker = (RemoteProxyPickerSheet) f$1;

                Pair key = new Pair(node.group, node.name);
                // The (group, name) pair guards against repeat pings. While the pair is in
                // pendingNodes, further clicks neither reset the text nor call onPingNode again.
                if (picker.pendingNodes.add(key)) {
                    ((TextView) f$2).setText("…");
                    picker.onPingNode.invoke(node.group, node.name);
                }
                break;

            case 8:
                // The uuid reaches the callback before the sheet closes.
                String uuid = (String) f$2;
                ((FilesActivity$$ExternalSyntheticLambda0) f$1).invoke(uuid);
                ((AppBottomSheetDialog) f$0).dismiss();
                break;

            case 9:
                TabLayout tabLayout = (TabLayout) f$0;
                YamlPreview preview = (YamlPreview) f$1;
                String textToCopy =
                        tabLayout.getSelectedTabPosition() == 0 ? preview.proposedYaml : preview.diff;
                Context ctx = (Context) f$2;
                ClipboardManager clipboardManager = ctx.getSystemService(ClipboardManager.class);
                // getSystemService may return null, and then nothing is copied. The clip label
                // comes from the yaml_preview_title string.
                if (clipboardManager != null) {
                    ClipData clip = ClipData.newPlainText(
                            ctx.getString(R.string.yaml_preview_title), textToCopy);
                    clipboardManager.setPrimaryClip(clip);
                }
                break;

            // Every id not matched above, including 10, lands here. The sheet closes, and the
            // PropertiesActivity intent carries the profile uuid and is started from the activity
            // in f$1.
            default:
                AppBottomSheetDialog dialog2 = (AppBottomSheetDialog) f$0;
                dialog2.dismiss();
                Intent intent = IntentKt.getIntent(
                        Reflection.getOrCreateKotlinClass(PropertiesActivity.class));
                IntentKt.setUUID(intent, ((Profile) f$2).uuid);
                ((BaseActivity) f$1).startActivity(intent);
                break;
        }
    }

    /**
     * The general form used by every branch, storing first, second and third in f$0, f$1 and f$2.
     */
    public BypassPresetSheetKt$$ExternalSyntheticLambda0(Object first, Object second, Object third, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
    }
}
