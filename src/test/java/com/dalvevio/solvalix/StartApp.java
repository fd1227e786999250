/*
 * start runs a loop that settles the main looper, captures the current activity and any dialog
 * that is showing whenever the screen state changes, and then moves on to whichever activity was
 * started next. settle, shoot and collectTexts are its helpers. shoot prefixes each file with the
 * running shots counter, so the files sort in the order the screens were reached. The run ends
 * after four passes in a row without a new state.
 */
package com.dalvevio.solvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevio.solvalix.test.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * The start command (README): runs the app as Android would, from the launcher activity, against the
 * backend replacement, follows the activities it starts by itself and writes each screen it reaches
 * (PNG and visible texts) into target/screens. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A path relative to the working directory; start creates it with mkdirs.
     */
    private final File out = new File("target/screens");
    /**
     * Incremented before use, so the first file's prefix is 01.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        // ServerSetting reads this property, so every backend URL the app builds points at the
        // local server.
        System.setProperty("solvalix.server", server.url());
        out.mkdirs();
        // Built like a launcher tap, so the splash screen gets the MAIN action and the LAUNCHER
        // category.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // setup takes the activity through create, start, resume and visible, so its decor view
        // exists before the first shot.
        Activity current = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        String last = "";
        // idle counts passes without a state change; any change resets it to 0, so four quiet
        // passes in a row end the loop.
        for (int idle = 0; idle < 4; ) {
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            // The dialog's hashCode tells dialogs apart, so a new dialog over the same activity
            // counts as a new state and is captured.
            String state = current.getClass().getSimpleName() + (dialogShown ? "+dialog" + dialog.hashCode() : "");
            if (!state.equals(last)) {
                shoot(current.getClass().getSimpleName(), current.getWindow().getDecorView());
                if (dialogShown) {
                    shoot(current.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                }
                last = state;
                idle = 0;
            } else {
                idle++;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // Activities started from the application context are recorded on the application, not
            // on the activity.
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Implicit intents have no component to build, so the loop stays on the current
            // activity.
            if (next != null && next.getComponent() != null) {
                // The class is loaded by the component's name, so any activity the app starts can
                // be built; asSubclass fails for a class that is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        server.stop();
    }

    /**
     * Ten rounds of idling plus 100 ms sleeps, about one second, give background requests time to
     * post their results back.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private void shoot(String name, View root) throws Exception {
        // A view that has not been laid out reports 0, so a 720x1280 size is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        // Measuring and laying out at exactly that size gives the view its bounds before it is
        // drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot of MainActivity is named 03-MainActivity, and that name is
        // used for both the .png and the .txt file.
        String file = String.format("%02d-%s", ++shots, name);
        try (FileOutputStream png = new FileOutputStream(new File(out, file + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File(out, file + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void collectTexts(View view, StringBuilder texts) {
        // Hidden views and their whole subtrees are skipped, and empty TextViews are left out, so
        // the .txt lists only visible, non-empty texts, one per line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
