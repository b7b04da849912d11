/*
 * Inflates the TV variant of the companion screen and looks up its views once into final fields.
 * It also wires the agent-enable row and the PIN button. Toggling the row flips the switch and
 * passes the new state to onAgentToggle. Pressing the PIN button sends a ShowPin request on the
 * design's request channel. A runnable is posted at the end of construction so that it runs after
 * the constructor returns.
 */
package com.github.kr328.clash.companion.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner$$ExternalSyntheticLambda0;

import com.github.kr328.clash.CompanionActivity;
import com.github.kr328.clash.CompanionActivity$main$tv$1;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.util.DiffKt;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.nemu.clashfest.clash.alpha.R;

import java.util.ArrayList;

public final class CompanionTvDesign extends Design {

    /**
     * A raw list, assigned outside this constructor.
     */
    public ArrayList shownPairings;

    public final View root;
    public final MaterialCardView qrCard;
    public final ImageView qr;
    public final TextView placeholder;
    public final TextView address;
    public final View enableRow;
    public final MaterialSwitch enableSwitch;
    public final View pin;
    public final View pairingsEmpty;
    public final LinearLayout pairings;
    public final int qrSizePx;

    public final CompanionActivity$main$tv$1 onAgentToggle;
    public final CompanionActivity$main$tv$1 onUnpair;

    public CompanionTvDesign(CompanionActivity activity, String deviceName,
                             CompanionActivity$main$tv$1 onAgentToggle,
                             CompanionActivity$main$tv$1 onUnpair) {
        super(activity);
        this.onAgentToggle = onAgentToggle;
        this.onUnpair = onUnpair;

        root = LayoutInflater.from(activity).inflate(
                R.layout.design_companion_tv, DiffKt.getRoot(activity), false);

        qrCard = root.findViewById(R.id.companion_tv_qr_card);
        qr = root.findViewById(R.id.companion_tv_qr);
        placeholder = root.findViewById(R.id.companion_tv_qr_placeholder);
        address = root.findViewById(R.id.companion_tv_address);
        enableRow = root.findViewById(R.id.companion_tv_enable_row);
        enableSwitch = root.findViewById(R.id.companion_tv_enable_switch);
        pin = root.findViewById(R.id.companion_tv_pin);
        pairingsEmpty = root.findViewById(R.id.companion_tv_pairings_empty);
        pairings = root.findViewById(R.id.companion_tv_pairings);

        // The QR size is read once in pixels from a dimension resource.
        this.qrSizePx = activity.getResources().getDimensionPixelSize(R.dimen.companion_tv_qr_size);

        ((TextView) root.findViewById(R.id.companion_tv_device_name)).setText(deviceName);
        ((TextView) root.findViewById(R.id.companion_tv_steps)).setText(activity.getString(
                R.string.companion_tv_steps,
                activity.getString(R.string.companion_import_row),
                activity.getString(R.string.companion_scan_title)
        ));

        // The switch is flipped before the callback, so onAgentToggle receives the new state, e.g.
        // false becomes true and true is passed.
        enableRow.setOnClickListener(v -> {
            enableSwitch.setChecked(!enableSwitch.isChecked());
            this.onAgentToggle.invoke(enableSwitch.isChecked());
        });

        // trySend does not suspend, so it can run from a click listener; its result is not
        // checked.
        pin.setOnClickListener(v -> getRequests().trySend_JP2dKIU(CompanionDesign$Request.ShowPin));

        // On D-pad navigation, pressing down from the enable row moves focus to the PIN button.
        enableRow.setNextFocusDownId(R.id.companion_tv_pin);
        // post queues the runnable on the UI thread, so it runs after construction completes.
        enableRow.post(new ProcessLifecycleOwner$$ExternalSyntheticLambda0(1, this));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
