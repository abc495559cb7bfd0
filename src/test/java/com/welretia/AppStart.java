/*
 * A Robolectric test that binds SessionManager through AppHost, sets up QuestionsActivity, and
 * runs the main looper until the questionnaire pager is in the view tree. It then lays the window
 * out at its current size and draws it into an ARGB bitmap written as PNG. Native graphics mode
 * makes that drawing use the platform's rendering.
 */
package com.welretia;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: AIRoulethor from the manifest, SessionManager bound, the
 * launcher activity started; then writes what the screen shows to target/screens/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Bound before the activity starts, so the activity's bindService receives the
        // SessionManager binder.
        AppHost.bindSessionManager();
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        AppHost.waitFor(() -> activity.findViewById(R.id.question_window_pager) != null);

        View screen = activity.getWindow().getDecorView();
        // Exact specs at the decor's own size measure it again, so layout and draw use those
        // dimensions.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/start.png");
        // Passes when the folder already exists or mkdirs creates it.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
