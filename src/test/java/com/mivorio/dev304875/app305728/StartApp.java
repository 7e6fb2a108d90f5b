/*
 * Opens the activity named by the screen property, Dashboard by default, after giving the audio
 * and cache services binders. For three seconds it then runs whatever services the activity starts
 * and idles the main looper. It prints the visible texts of the window, with each list row on a
 * line of its own, then lays the window out at 480 by 800 and draws it into a PNG. Unlike
 * RadioTestBase, it keeps one instance per service class, so a started service is the same object
 * as the bound one.
 */
package com.mivorio.dev304875.app305728;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: runs the launcher, or the screen named by -Dscreen, in Robolectric,
 * prints what it shows and saves a PNG of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * One controller per service class name, filled by serveBinding and by runStartedServices.
     */
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private int startId;

    @Test
    public void start() throws Exception {
        // A short class name within this package.
        String screen = System.getProperty("screen", "Dashboard");
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + screen)
                .asSubclass(Activity.class);
        serveBinding(AudioService.class, "com.mivorio.dev304875.app305728.audio.action.START");
        serveBinding(AudioCacheService.class, "com.mivorio.dev304875.app305728.AudioCache.action.START");
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // A fixed 3 s of rounds, 50 ms apart, with no end condition, so each round of started
        // services and posted work gets to run.
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            runStartedServices();
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + screen + ": " + activity.getTitle());
        print(window);
        // Exact measure and layout at 480x800 before drawing, since the window was never laid out
        // at that size.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        File png = new File("target", screen + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + png.getAbsolutePath());
    }

    /** The host's part of binding: the service the radio screens bind with this action. */
    private void serveBinding(Class<? extends Service> type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, null, app, type);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        services.put(type.getName(), service);
        // The binder is the one onBind returns on this created instance, so binding reaches the
        // same object runStartedServices later starts.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
    }

    /** The host's part: creates each service the app starts, once, and hands it the intent. */
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue on each call, so services started during this pass are handled in the
        // same pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // The first start of a class builds it; later intents reach the same instance,
            // including one built in serveBinding.
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static void print(View view) {
        // Hidden subtrees are skipped entirely.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An adapter view prints every adapter row, not only the laid-out ones, each built fresh
        // with getView.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder("row " + i + ":");
                texts(list.getAdapter().getView(i, null, list), row);
                System.out.println(row);
            }
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Appends each visible text of a row after " | " in tree order; unlike print, it still
     * descends into hidden groups.
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
