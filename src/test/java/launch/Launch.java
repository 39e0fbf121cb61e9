/*
 * Does all its work in one test and in a fixed order: the server and proxy come first, so the
 * activity's first requests already reach the stub, then the build, looper pumping, text dump,
 * screenshot and server stop.
 */
package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * Starts an activity of the app as its user would, with the stub server running and the proxy
 * settings pointing at it: -Dlaunch=<activity class> (the phone launcher by default). Prints the
 * texts on the screen and writes target/<activity>.png. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(0, new File("stubs/server/data"));
        // These are JVM-wide properties that HttpURLConnection reads, so plain http requests
        // anywhere in the app go through the stub server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        String name = System.getProperty("launch", "com.dorrato.fartdroidlibrary.rudedroid.MainActivity");
        // asSubclass throws ClassCastException for a name that is not an Activity; setup runs
        // create, start and resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                .setup().get();
        // Twenty rounds of idling the main looper and sleeping 100 ms give background threads
        // about two seconds to post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + name + ", title \"" + activity.getTitle() + "\":");
        printTexts(root);
        // createBitmap throws when the decor view's width or height is 0, so the activity must be
        // laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        server.stop();
    }

    /**
     * Walks depth first: a view that is not VISIBLE hides its whole subtree, and only non-empty
     * texts are printed, with Buttons included because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
