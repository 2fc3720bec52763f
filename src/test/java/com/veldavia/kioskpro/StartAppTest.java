/*
 * On a fresh Robolectric install there is no stored password, so the launcher activity has to be
 * the password setup screen with its first field showing. The saved PNG is a record to look at;
 * nothing asserts on its pixels.
 */
package com.veldavia.kioskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (job 0), as a launcher does it: asks the package manager for the app's launch intent,
 * starts that activity and writes a picture of its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensPasswordScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.veldavia.kioskpro");
        // Getting the component throws a NullPointerException if no launch intent resolves, and
        // asSubclass throws if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent a launcher would deliver.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals(SetupPasswordActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.ETstep1).isShown());

        View screen = activity.getWindow().getDecorView();
        // After setup() the decor view has a laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open. Try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
