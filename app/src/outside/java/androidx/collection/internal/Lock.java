/*
 * One class stands in for several unrelated interfaces, and the int classId fixed at construction
 * picks the role an instance plays. Most interface methods do nothing or return a neutral value:
 * no interop config, an empty sensor rect, or the argument unchanged. The remaining methods each
 * serve one role: syncing a CardView background drawable with its elevation and padding, probing
 * CamcorderProfile, and constructors that set up flash, zoom-gesture or keyboard-controller
 * helpers from their arguments.
 */
package androidx.collection.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.media.CamcorderProfile;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter$Callback;
import androidx.arch.core.util.Function;
import androidx.camera.camera2.internal.Camera2CameraControlImpl;
import androidx.camera.camera2.internal.Camera2CapturePipeline$$ExternalSyntheticLambda0;
import androidx.camera.camera2.internal.ZslControlImpl$$ExternalSyntheticLambda0;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk;
import androidx.camera.core.ImageCapture$ScreenFlash;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.SessionConfig$Builder;
import androidx.camera.core.impl.utils.executor.HandlerScheduledExecutorService;
import androidx.camera.core.impl.utils.executor.SequentialExecutor;
import androidx.camera.view.impl.ZoomGestureDetector$gestureDetector$1;
import androidx.cardview.widget.CardView;
import androidx.cardview.widget.CardView$1;
import androidx.cardview.widget.RoundRectDrawable;
import androidx.cardview.widget.RoundRectDrawableWithShadow;
import androidx.core.view.ScrollFeedbackProviderCompat$ScrollFeedbackProviderImpl;
import androidx.core.view.SoftwareKeyboardControllerCompat$Impl30;

import kotlin.ExceptionsKt;

import okhttp3.Headers$Builder;

/**
 * Shared implementation of several interfaces; {@link #classId} selects which behaviour an
 * instance stands for.
 */
public class Lock implements MenuPresenter$Callback, CameraControlInternal, Function,
        ScrollFeedbackProviderCompat$ScrollFeedbackProviderImpl {

    /**
     * Fixed after construction; hasProfile, get and the View constructor switch on it.
     */
    public final int classId;

    public Lock(int classId) {
        this.classId = classId;

    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    /**
     * Returning false tells the menu system that this callback did not handle the submenu.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    @Override
    public void addInteropConfig(Config config) {
    }

    @Override
    public void clearInteropConfig() {
    }

    @Override
    public Config getInteropConfig() {
        // No interop config is kept, so the add and clear calls above leave nothing to return.
        return null;
    }

    /**
     * A new zero-sized rect on every call, so a caller can modify it without affecting later
     * results.
     */
    @Override
    public Rect getSensorRect() {
        return new Rect();
    }

    @Override
    public void addZslConfig(SessionConfig$Builder sessionConfigBuilder) {
    }

    @Override
    public void setFlashMode(int flashMode) {
    }

    @Override
    public void setScreenFlash(ImageCapture$ScreenFlash screenFlash) {
    }

    /**
     * Identity mapping: the argument comes back unchanged.
     */
    @Override
    public Object apply_2(Object o) {
        return o;
    }

    @Override
    public void onScrollLimit(int i, int i1, int i2, boolean b) {

    }

    @Override
    public void onScrollProgress(int i, int i1, int i2, int i3) {

    }

    /**
     * Pushes a new maximum elevation into the card's background drawable, then recomputes the
     * card's shadow padding. The delegate's background must be a RoundRectDrawable, or the cast
     * throws ClassCastException.
     */
    public void setMaxElevation(CardView$1 cardViewDelegate, float elevation) {
        RoundRectDrawable roundRectDrawableWithShadow = (RoundRectDrawable) ((Drawable) cardViewDelegate.mCardBackground);
        boolean useCompatPadding = ((CardView) cardViewDelegate.this$0)
                .getUseCompatPadding();
        boolean preventCornerOverlap = ((CardView) cardViewDelegate.this$0)
                .getPreventCornerOverlap();
        // The drawable is redrawn only when elevation, compat padding or corner-overlap prevention
        // differs from the values it already holds, so repeated calls with the same values cost
        // nothing.
        if (elevation != roundRectDrawableWithShadow.mPadding
                || roundRectDrawableWithShadow.mInsetForPadding != useCompatPadding
                || roundRectDrawableWithShadow.mInsetForRadius != preventCornerOverlap) {
            roundRectDrawableWithShadow.mPadding = elevation;
            roundRectDrawableWithShadow.mInsetForPadding = useCompatPadding;
            roundRectDrawableWithShadow.mInsetForRadius = preventCornerOverlap;
            // Bounds are recomputed from the new insets before invalidating, so the next draw uses
            // them.
            roundRectDrawableWithShadow.updateBounds(null);
            roundRectDrawableWithShadow.invalidateSelf();
        }
        // Without compat padding the card reserves no room for the shadow, so all four paddings
        // are zero.
        if (!((CardView) cardViewDelegate.this$0).getUseCompatPadding()) {
            cardViewDelegate.setShadowPadding(0, 0, 0, 0);
            return;
        }
        // Reads back the values stored above, so the padding matches the drawable's current state.
        float maxElevation = roundRectDrawableWithShadow.mPadding;
        float cornerRadius = roundRectDrawableWithShadow.mRadius;
        // Rounded up so the padding never falls short of the shadow: a computed 3.2 becomes 4.
        // Left equals right and top equals bottom.
        int hPadding = (int) Math.ceil(RoundRectDrawableWithShadow.calculateHorizontalPadding(maxElevation, cornerRadius, ((CardView) cardViewDelegate.this$0)
                .getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil(RoundRectDrawableWithShadow.calculateVerticalPadding(maxElevation, cornerRadius, ((CardView) cardViewDelegate.this$0)
                .getPreventCornerOverlap()));
        cardViewDelegate.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    /**
     * Both branches make the same platform call with the same arguments, so the answer does not
     * depend on classId.
     */
    public boolean hasProfile(int cameraId, int quality) {
        switch (classId) {
            case 5:
                return CamcorderProfile.hasProfile(cameraId, quality);
            default:
                return CamcorderProfile.hasProfile(cameraId, quality);
        }
    }

    public CamcorderProfile get(int cameraId, int quality) {
        switch (classId) {
            case 5:
                return CamcorderProfile.get(cameraId, quality);
            default:
                return CamcorderProfile.get(cameraId, quality);
        }
    }

    /**
     * Flash role with classId 6. It reads the camera's supported hardware level, builds a
     * classId-10 Lock over the quirk list, and hands isFlashAvailable a lambda over the
     * characteristics.
     */
    public Lock(Camera2CameraControlImpl camera2CameraControlImpl, CameraCharacteristicsCompat cameraCharacteristicsCompat, Headers$Builder builder, SequentialExecutor sequentialExecutor, HandlerScheduledExecutorService handler) {
        classId = 6;
        Integer hardwareLevel = (Integer) cameraCharacteristicsCompat.get(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // The characteristic may be absent, so unboxing happens only after the null check.
        if (hardwareLevel != null) {
            hardwareLevel.intValue();
        }

        new Lock(builder);
        ExceptionsKt.isFlashAvailable(new Camera2CapturePipeline$$ExternalSyntheticLambda0(0, cameraCharacteristicsCompat));


    }

    /**
     * Role with classId 10; it queries the quirk list for UseTorchAsFlashQuirk.
     */
    public Lock(Headers$Builder otherQuirks) {
        this(10);
        otherQuirks.contains(UseTorchAsFlashQuirk.class);
    }

    /**
     * Role with classId 23; it reads the scaled touch slop for this context and builds a
     * GestureDetector whose callback is bound to this instance.
     */
    public Lock(Context context, final ZslControlImpl$$ExternalSyntheticLambda0 listener) {
        this(23);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int mTouchSlop = configuration.getScaledTouchSlop();
        GestureDetector mGestureDetector = new GestureDetector(context, new ZoomGestureDetector$gestureDetector$1(this));
    }

    /**
     * The caller's classId chooses the setup: 29 builds a keyboard controller, and any other value
     * does nothing.
     */
    public Lock(final View view, int i) {
        this.classId = i;
        switch (this.classId) {
            case 29:
                // API 30 and later use the Impl30 controller. Earlier versions get a Lock with
                // classId 28, which falls to the default branch, so the recursion stops after one
                // level.
                if (Build.VERSION.SDK_INT >= 30) {
                    new SoftwareKeyboardControllerCompat$Impl30(view, 28);
                } else {
                    new Lock(view, 28);
                }
                break;
            default:

        }

    }
}
