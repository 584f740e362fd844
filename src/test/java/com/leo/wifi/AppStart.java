package com.leo.wifi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.leo.wifi.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, as Android starts it, under Robolectric: the manifest's Application
 * (WMApplication.onCreate), the host state of stubs/host.properties, then the launcher activity
 * (or the activity named by -Dactivity=CLASS, started by an intent as its caller starts it).
 * Saves a screenshot under target/ and prints where. Run: see README ("Start").
 * Not a test of its own (its name keeps it out of the suite); AppStartTest checks the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Class<? extends Activity> cls = name.isEmpty() ? HomeActivity.class
                : Class.forName(name.contains(".") ? name : "com.leo.wifi.ui." + name).asSubclass(Activity.class);
        Activity activity = launch(cls);
        File png = screenshot(activity, new File("target/screens/" + cls.getSimpleName() + ".png"));
        System.out.println("START: " + cls.getName() + " shown; screenshot " + png.getAbsolutePath());
    }

    /** Host state, then the activity started by its intent, then two seconds of the main looper. */
    static <T extends Activity> T launch(Class<T> cls) {
        HostState.apply();
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return c.get();
    }

    static File screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
