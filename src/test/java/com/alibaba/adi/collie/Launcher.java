/*
 * Builds the chosen activity through create, start and resume, then gives the main looper two
 * seconds so posted work settles. It draws the decor view into an ARGB bitmap, and NATIVE graphics
 * mode makes that drawing produce real pixels rather than blanks. The output directory is created
 * if needed.
 */
package com.alibaba.adi.collie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts an activity of the program under Robolectric and writes a screenshot of its window to
 * target/screens/&lt;ActivityName&gt;.png. Not part of the normal test run:
 * {@code mvn test -Dtest=Launcher [-Dactivity=com.alibaba.adi.collie.ui.SomeActivity]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null || name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // Class.forName fails if the named class is missing, and asSubclass fails if it is not an
        // Activity, so a bad name fails the test.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // idleFor advances the paused looper's clock, so delayed messages within those two seconds
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File out = new File("target/screens", type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
