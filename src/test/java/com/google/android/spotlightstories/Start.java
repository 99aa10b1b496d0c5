/*
 * Launches one activity, chosen by the "activity" system property, on a Robolectric device with a
 * 360x640 dp xhdpi screen and native graphics, after starting the replacement server, faking
 * network, storage and StoryService, and binding the player service. It runs the main looper for
 * two seconds of real time, then prints the text of every shown TextView in the activity's window
 * and in the latest dialog if it is still showing, and draws the window into a PNG under target.
 */
package com.google.android.spotlightstories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.moxie.common.PlayerServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): {@code mvn -q test -Dtest=Start [-Dactivity=app.MainActivity]}.
 * Starts the replacement server, launches the named activity (a class name under
 * com.google.android.spotlightstories, or a full one) as the system would, runs its looper for a
 * while, prints the texts of the visible views and writes the screen to target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "app.MainActivity");
        AppTestSupport.startServer();
        System.out.println("Replacement server: " + System.getProperty("spotlight.server"));
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.device(true);
        PlayerServiceBinding.bind(app);

        // Names containing ".google." are taken as full class names, and others such as the
        // default "app.MainActivity" get the package prefix; asSubclass throws ClassCastException
        // if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name.contains(".google.") ? name
                : "com.google.android.spotlightstories." + name).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, cls);
        // Only the default main activity gets the launcher category, so it receives the same
        // ACTION_MAIN plus CATEGORY_LAUNCHER intent a home-screen launch sends.
        if (name.equals("app.MainActivity")) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // settle idles the looper in 20 ms steps beside the real clock, so results that startup's
        // background work posts reach the views before they are read.
        AppTestSupport.settle(2000);

        System.out.println("Screen of " + cls.getName() + (activity.isFinishing() ? " (finishing)" : "") + ":");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }

        // The bitmap takes the decor view's laid-out size; createBitmap throws
        // IllegalArgumentException if layout left either side at zero.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The file name keeps the property as given, e.g. target/screen-app.MainActivity.png;
        // FileOutputStream throws if the target folder does not exist.
        File png = new File("target", "screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden group's whole
        // subtree is skipped; texts print depth-first and empty TextViews are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
