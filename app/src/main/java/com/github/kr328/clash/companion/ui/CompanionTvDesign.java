/*
 * Inflates the TV variant of the companion screen and looks up its views once into final fields.
 * It also wires the agent-enable row and the PIN button. Toggling the row flips the switch and
 * passes the new state to onAgentToggle. Pressing the PIN button sends a ShowPin request on the
 * design's request channel. The enable row takes the focus once the constructor has returned. The
 * QR card's states (QrState) and the pairing rows (Paired) are nested types.
 */
package com.github.kr328.clash.companion.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kr328.clash.CompanionActivity;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.util.DiffKt;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.nemu.clashfest.clash.alpha.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CompanionTvDesign extends Design<CompanionDesign.Request> {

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

    public final Function1<Boolean, Unit> onAgentToggle;
    public final Function1<Paired, Unit> onUnpair;

    public CompanionTvDesign(CompanionActivity activity, String deviceName,
                             Function1<Boolean, Unit> onAgentToggle,
                             Function1<Paired, Unit> onUnpair) {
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
        pin.setOnClickListener(v -> requests.offer(CompanionDesign.Request.ShowPin));

        // On D-pad navigation, pressing down from the enable row moves focus to the PIN button.
        enableRow.setNextFocusDownId(R.id.companion_tv_pin);
        // post queues the runnable on the UI thread, so it runs after construction completes.
        enableRow.post(enableRow::requestFocus);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** What the QR card shows: nothing while the agent is off, else the code and the address. */
    public abstract static class QrState {
        /**
         * A QR state with no data. The three static fields are separate objects, so comparing
         * them by identity yields not-equal.
         */
        public static final class Off extends QrState {
            public static final Off EARLY_INSTANCE = new Off();
            public static final Off INSTANCE = new Off();
            public static final Off LATE_INSTANCE = new Off();
        }

        /** A QR state that carries the rendered QR bitmap together with the address text. */
        public static final class Ready extends QrState {
            public final Bitmap qr;
            public final String address;

            public Ready(Bitmap qr, String address) {
                this.qr = qr;
                this.address = address;
            }
        }
    }

    /**
     * Holds one pairing entry as three strings, token hash, label and paired-at text, stored
     * unchanged.
     */
    public static final class Paired {
        public final String tokenHash;
        public final String label;
        public final String pairedAt;

        public Paired(String tokenHash, String label, String pairedAt) {
            this.tokenHash = tokenHash;
            this.label = label;
            this.pairedAt = pairedAt;
        }
    }
}
