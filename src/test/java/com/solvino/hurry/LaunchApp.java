package com.solvino.hurry;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.model.annotation.EventFactory;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app the way a phone's launcher does. Robolectric creates the
 * application from the manifest, then the activity that answers the MAIN/LAUNCHER intent is launched.
 * It prints the texts on the screen and saves a screenshot of the window as target/launch-screen.png.
 * Optional: -Dlaunch.events="Trip|12;Concert|40" stores those events (name|days from now) before the start.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest: the application alone was started.");
            return;
        }
        String events = System.getProperty("launch.events", "");
        if (!events.isEmpty()) {
            NotificationReceiver receiver = new NotificationReceiver();
            App.appComponentLazy.getValue().getComponent().build().inject(receiver);
            for (String item : events.split(";")) {
                String[] parts = item.split("\\|");
                Event event = new Event();
                event.setId(EventFactory.INSTANCE.generateId(receiver.data));
                event.setName(parts[0]);
                event.setTime(System.currentTimeMillis() + Long.parseLong(parts[1].trim()) * 86_400_000L);
                receiver.data.insertEvent(event);
            }
        }
        // Frames wait for the clock, so the app's endless animations can't hold the main looper at one instant.
        ShadowChoreographer.setPaused(true);
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        launcher.setClassName(app, type.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // The clock moves on frame by frame, so animations and the work they start run as on a device.
        for (long passed = 0; passed < Long.getLong("launch.seconds", 6) * 1000; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + type.getName() + ":");
        printTexts(root, "  ");
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target", "launch-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
