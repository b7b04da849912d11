/*
 * The start runner (not part of the default test run): does the host's part inside Robolectric.
 * Robolectric creates the Application named in the manifest; this connects the services the app
 * binds (the manifest's bindable services), launches the manifest's launcher activity, or the Intent named by -Dstart.intent (an action, or a component "package/.Class"),
 * with extras from -Dstart.extras ("key=value,key=value"), lets the main looper run, prints the
 * screen as text and writes a PNG of the window to target/start.png where the machine can render.
 *
 * mvn -B test -Dtest=AppStart [-Dstart.intent=...] [-Dstart.extras=...]
 */
package com.github.kr328.clash;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        connectBoundServices(context);
        Intent intent = launchIntent(context);
        if (intent == null) {
            System.out.println("no launcher activity is built yet: nothing to start");
            return;
        }
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (intent.getComponent() == null && found.isEmpty()) {
            System.out.println("no activity handles " + intent);
            return;
        }
        if (intent.getComponent() == null) {
            intent.setClassName(context, found.get(0).activityInfo.name);
        }
        // An activity-alias (the launcher entry) starts its target activity, as Android does.
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        if (resolved != null && resolved.activityInfo.targetActivity != null) {
            intent.setClassName(context, resolved.activityInfo.targetActivity);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        writePng(root);
    }

    /**
     * The host's part of bindService: each manifest service that hands out a binder is created, later
     * binds get it, and connections the app already made are connected (one bindable service).
     */
    private static void connectBoundServices(Context context) throws Exception {
        ShadowApplication app = shadowOf((Application) context);
        ComponentName bindable = null;
        IBinder binder = null;
        for (ServiceInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
            // services guarded by a BIND_ permission are bound by the system, not by the app
            if (info.permission != null && info.permission.startsWith("android.permission.BIND_")) continue;
            ComponentName component = new ComponentName(context, info.name);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            IBinder b = Robolectric.buildService(type, new Intent().setComponent(component)).create().get()
                    .onBind(new Intent().setComponent(component));
            if (b == null) continue;
            app.setComponentNameAndServiceForBindService(component, b);
            bindable = component;
            binder = b;
            System.out.println("service: " + info.name);
        }
        if (binder == null) return;
        for (ServiceConnection connection : app.getBoundServiceConnections()) {
            connection.onServiceConnected(bindable, binder);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Intent launchIntent(Context context) {
        String given = System.getProperty("start.intent", "");
        Intent intent;
        if (given.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) return null;
        } else if (given.contains("/")) {
            intent = new Intent().setComponent(ComponentName.unflattenFromString(given));
        } else {
            intent = new Intent(given).setPackage(context.getPackageName());
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (!view.isEnabled()) line.append(" [disabled]");
        if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    private static void writePng(View root) {
        try {
            int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window picture: target/start.png");
        } catch (Throwable e) {
            System.out.println("no window picture: " + e);
        }
    }
}
