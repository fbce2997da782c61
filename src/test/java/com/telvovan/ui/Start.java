/*
 * Launches the app the way a device would and reports where it lands after a fixed stretch of
 * time. It starts an API server and an ad server on free ports and publishes their addresses as
 * system properties before the Application exists, then resolves the package's launch intent and
 * walks up to 100 steps: each answers an overlay-permission screen, opens any explicit activity
 * started, grants any new runtime permission request and advances the main looper. Finally it
 * prints the front activity's visible texts and web view sizes and writes a PNG screenshot.
 */
package com.telvovan.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.privito.sdk.mraid.MraidAdTest;
import com.privito.stubs.AdServer;
import com.privito.stubs.InsightsEndpoint;
import com.telvovan.stubs.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as Android does it: the stand-in servers on localhost, the Application named in
 * the manifest, then the launcher activity; what the splash asks for is granted, time passes, and
 * each activity it opens is started in turn. Prints the activity in front with its visible texts
 * and saves a screenshot to target/start.png. Web views finish loading their pages as a device's do,
 * though Robolectric draws no web content. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MraidAdTest.LoadingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Runs before Robolectric creates the Application, which starts the SDKs with these settings. */
    @BeforeClass
    public static void servers() throws Exception {
        ApiServer api = ApiServer.start(0);
        AdServer ads = AdServer.startWithCreatives(0);
        // Port 0 lets each server pick a free port, so the addresses are known only here and reach
        // the app through these properties.
        System.setProperty("telvovan.baseUrl", api.baseUrl());
        System.setProperty("telvovan.shortenerUrl", api.shortenerUrl());
        System.setProperty("privito.endpoint", ads.endpoint());
        System.setProperty("privito.insightsEndpoint", ads.endpoint() + InsightsEndpoint.VISITOR_PATH);
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        ShadowActivity.PermissionsRequest granted = null;
        // 100 steps of 500 ms looper time plus a 50 ms real sleep each give the app about 50 s of
        // simulated time and background threads about 5 s of real time.
        for (int step = 0; step < 100; step++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The overlay settings screen cannot really open, so the test turns the overlay
            // ability on and hands the activity RESULT_OK as if the user came back from it.
            if (next != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                ShadowSettings.setCanDrawOverlays(true);
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
            } else if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so a request already answered, still reported as the last one,
            // is not answered again on each step.
            if (asked != null && asked != granted) {
                shadowOf(application).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                granted = asked;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("In front: " + activity.getClass().getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must exist, as it
        // does under Maven.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Walks depth first in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree. Text views, subclasses such as buttons included, print only when non-empty; a
     * web view prints its class and size instead, since no page content is drawn.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  [" + view.getClass().getSimpleName() + ": web content, "
                    + view.getWidth() + "x" + view.getHeight() + " px]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
