package com.duowan.bi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/**
 * The host's part of starting the program (not a test: surefire runs it only when named with -Dtest).
 * It launches the launcher activity, or the Activity named by -Dstart.activity (string extras from
 * -Dstart.extras=k=v,k=v), runs the main looper, follows the first of the app's own activities the shown one
 * starts (printing each other intent it starts, such as a permission request, as "asked for"), and writes
 * a PNG screenshot and a text dump of the view tree of each (and of each tab of BiMainActivity) under target/screens/,
 * on a phone-size screen (360x640 dp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private static final File OUT = new File("target/screens");

    /** The server stand-in, with the app's settings pointed at it, before the application starts. */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void start() throws IOException {
        OUT.mkdirs();
        Intent intent = firstIntent();
        long seconds = Long.getLong("start.seconds", 5);
        for (int step = 0; intent != null && step < 5; step++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            write(step + "-" + activity.getClass().getSimpleName(), activity);
            if (activity instanceof BiMainActivity) { // each of the main screen's other tabs
                for (int tab : new int[]{R.id.main_tab_emoticon, R.id.main_tab_discover, R.id.main_tab_me}) {
                    activity.findViewById(tab).performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
                    write(step + "-" + activity.getResources().getResourceEntryName(tab), activity);
                }
            }
            intent = nextStarted(activity);
            while (intent != null && !own(intent)) { // a permission request, a camera, another app: not followed
                System.out.println("asked for: " + intent);
                intent = nextStarted(activity);
            }
        }
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** One of the app's own activities: its component is in the app's (manifest) package, whatever its Java package. */
    private static boolean own(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Intent firstIntent() {
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no launcher activity: name one with -Dstart.activity=");
            }
            name = found.get(0).activityInfo.name;
        }
        Intent intent = new Intent().setComponent(new ComponentName("com.duowan.bi", name));
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not in the build: " + intent.getComponent().getClassName(), e);
        }
    }

    private static void write(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".txt"))) {
            out.write(tree.toString().getBytes("UTF-8"));
        }
        System.out.println("screen: " + new File(OUT, name + ".png").getAbsolutePath());
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                out.append(" id=").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
