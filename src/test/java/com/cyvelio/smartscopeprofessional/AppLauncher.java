/*
 * Boots the app's launcher activity under Robolectric the way a phone would start it. First it
 * grants the manifest permissions, reports the task and plugs in a permitted scope. It then
 * renders the window, plus any showing dialog dimmed and centered over it, into
 * target/start-screen.png.
 */
package com.cyvelio.smartscopeprofessional;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app on Robolectric as a phone would: `mvn -q -B test -Dtest=AppLauncher`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The host state is set before the activity is built, so it is already there when the
        // activity is created.
        Host.grantPermissions();
        Host.reportTask();
        Host.attachScope(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The start class is resolved from the manifest's launch intent rather than named in the
        // test.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        View screen = Robolectric.buildActivity(start, launch).setup().get().getWindow().getDecorView();

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog(); // the equipment dialog over the screen, as shown
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Translucent black dims the screen behind the dialog, as the platform does.
            canvas.drawColor(0x99000000);
            // Centers the dialog: a 1080x1920 screen with an 800x400 dialog draws it at (140,
            // 760).
            canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + png.getAbsolutePath());
    }
}
