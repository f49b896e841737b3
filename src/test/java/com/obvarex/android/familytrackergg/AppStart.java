package com.obvarex.android.familytrackergg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvarex.android.servers.TrackerServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the device. It gives the device an ANDROID_ID and the location
 * permission, starts the server stand-ins on loopback and points the app at them, launches
 * MainActivity2, lets the main looper run until the server has answered, saves the window to
 * target/start.png and prints the texts on screen. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be865");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TrackerServers servers = new TrackerServers();
        servers.start();
        servers.pointAppAt(app);
        try {
            MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
            Dialog dialog = null;
            // Up to 50 rounds of 100 ms, about 5 s; each round idles the looper so posted answers
            // are handled, and the loop ends once any dialog exists.
            for (int i = 0; i < 50 && dialog == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            // The dialog's decor if one appeared, else the activity's own, which the identity
            // check below uses to skip the overlay.
            View window = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            print(activity.getWindow().getDecorView());
            if (dialog != null) {
                print(dialog.getWindow().getDecorView());
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap has the activity decor's laid-out size; the dialog is drawn into this
            // same bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            if (window != root) {
                int[] at = new int[2];
                window.getLocationOnScreen(at);
                Canvas canvas = new Canvas(bitmap);
                // Centres the dialog: a 1080-wide root and a 900-wide dialog give a shift of (1080
                // - 900) / 2 = 90 px.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            // The relative path resolves against the working directory, which is the project root
            // under the mvn command.
            try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            servers.stop();
        }
    }

    private static void print(View view) {
        // A hidden view ends the walk, so nothing beneath it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
