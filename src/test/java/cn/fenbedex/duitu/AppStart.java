/*
 * Builds the app as it runs for a person: the stub server on a free port, then the launcher
 * activity under Robolectric at a fixed screen size, with native graphics so the saved picture is
 * real. The server's address goes into duitu.server, the same property RobotTest overwrites to
 * point the app at an unreachable host. Waiting is done by run(), which advances the main looper
 * and sleeps in real time, so replies from other threads can land between looper steps. The
 * screenshot is drawn twice, with a second of looper time between the draws.
 */
package cn.fenbedex.duitu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import duitu.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: starts the stub server (unless duitu.server is set),
 * launches the manifest's launcher activity under Robolectric, sends the text of -Dduitu.send if
 * given, runs the main looper a few seconds, prints the texts on screen and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("duitu.server") == null) {
            // Port 0 lets the system pick a free port; the server serves files from the stub data
            // directory.
            StubServer server = new StubServer(0, new File("stubs/server/data"));
            server.start();
            System.setProperty("duitu.server", server.address());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is resolved from the manifest by its MAIN/LAUNCHER intent, so no activity
        // class is named here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and its first layout before the
        // looper runs.
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // run(3) makes 30 steps, each advancing the main looper 100 ms and sleeping 100 ms, so
        // about 3 s of both looper and wall time.
        run(3);
        String send = System.getProperty("duitu.send");
        if (send != null) {
            // The first shown EditText in depth-first order; hidden fields are skipped by find.
            EditText input = find(activity.getWindow().getDecorView(), EditText.class);
            input.setText(send);
            // IME_ACTION_DONE is how the app takes a typed line as a sent message, as
            // RobotTest.send also does.
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            run(4);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The qualifiers fix the screen at 360x640 dp at xhdpi, that is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A first draw starts the images' cross-fades, which the second shows finished.
        root.draw(new Canvas(bitmap));
        run(1);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Depth-first, and only views with isShown count, so the first visible match wins.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so only visible text is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
