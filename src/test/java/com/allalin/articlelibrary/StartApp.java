/*
 * Launches the app under Robolectric and follows it to the screen where it comes to rest. The test
 * method publishes PlatformStandIn's URL in the allalin.environment property before anything
 * starts, and stops the server in a finally block. start resolves the launcher activity and then
 * hops from activity to activity, taking each next intent the previous one recorded. launch drives
 * each activity through setup, and settle runs the main looper until it stays quiet. print runs
 * last, on the final activity reached.
 */
package com.allalin.articlelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: starts the stand-in platform server with its sample content, points
 * the app's server setting at it, launches the manifest's launcher activity as Android's launcher
 * does, follows the screens the app opens, runs the main looper until the app is idle, prints the
 * screen it reached and saves a picture of it to target/start-screen.png.
 * Run with README's start command: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformStandIn server = PlatformStandIn.start();
        // This is set before start runs, so the launched app already sees this server's address
        // when its first screen loads.
        System.setProperty("allalin.environment", server.url);
        System.out.println("platform server: " + server.url);
        try {
            start(RuntimeEnvironment.getApplication());
        } finally {
            server.stop();
        }
    }

    /**
     * The query mirrors the system launcher: ACTION_MAIN with CATEGORY_LAUNCHER, limited to the
     * app's own package. With no match, it prints a notice and returns without launching anything.
     */
    private static void start(Application app) throws Exception {
        System.out.println("application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            System.out.println("the manifest names no launcher activity yet");
            return;
        }
        // If the manifest declares several launcher activities, only the first one resolved is
        // used.
        intent.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
        Activity reached = null;
        // Each hop launches one activity and takes the next intent it recorded. The loop ends when
        // an activity starts nothing, or after ten hops, so screens that keep forwarding cannot
        // loop forever. reached always holds the last activity launched.
        for (int hop = 0; hop < 10 && intent != null; hop++) {
            reached = launch(intent);
            intent = shadowOf(reached).getNextStartedActivity();
            // An intent with no component, or one aimed at another package, cannot be built as an
            // activity here. Such intents are logged and passed over in favour of the next
            // recorded intent.
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("the app asks the system for: " + intent);
                intent = shadowOf(reached).getNextStartedActivity();
            }
        }
        print(reached);
    }

    /**
     * setup takes the activity through create, start and resume, so its views exist. settle then
     * lets posted and background work finish before the activity is returned.
     */
    private static Activity launch(Intent intent) throws Exception {
        System.out.println("starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets the main looper run with the clock until nothing has happened for two seconds. */
    private static void settle() throws InterruptedException {
        // quiet counts the rounds in a row that began with an idle looper, and any busy round
        // resets it to zero. Example: busy for rounds 0 to 4 and idle after that, quiet reaches 20
        // at round 24 and the loop stops. The cap of 300 rounds ends a looper that never goes
        // quiet.
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 20; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives other threads, such as network and database work, time to post
            // their results before the next check.
            Thread.sleep(100);
            quiet = idle ? quiet + 1 : 0;
        }
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("reached: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("title: " + activity.getTitle());
        for (String text : texts) {
            System.out.println("text: " + text);
        }
        // A view that has not been laid out has width or height zero, which createBitmap rejects.
        // The floor of one keeps the picture step from throwing.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The path is relative to the working directory, and mkdirs creates target/ if it is not
        // there.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * The walk is depth first in child order. A view that is not VISIBLE skips its whole subtree,
     * and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
