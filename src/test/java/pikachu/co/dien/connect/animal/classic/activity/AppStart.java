package pikachu.co.dien.connect.animal.classic.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start under Robolectric, its host here (not a test; see README): the launcher entry
 * of the manifest is started, the system's connectivity broadcast delivered, and each screen
 * written as a PNG whose path is printed (the game's countdown held). -Dclicks=a,b,... then clicks, in turn, the view with that
 * id name or text ("back" presses back), following each activity that a click starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<Activity> activities = new ArrayList<>();
    private int screen;

    @Test
    public void start() throws Exception {
        // Robolectric's clock jumps through SystemClock.sleep, so the game's countdown task would
        // run out at once: it is held, and the timer stays as the level starts it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        write("start");
        String clicks = System.getProperty("clicks", "");
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) continue;
            Activity top = activities.get(activities.size() - 1);
            if (click.equals("back")) {
                top.onBackPressed();
            } else {
                View view = find(top.getWindow().getDecorView(), click);
                if (view == null) throw new IllegalArgumentException("no view " + click);
                view.performClick();
            }
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(top).getNextStartedActivity();
            if (next != null) open(next);
            activities.removeIf(Activity::isFinishing);
            write(click);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
        settle();
    }

    private View find(View view, String name) {
        if (view.getId() > 0x7f000000 && name.equals(view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view.isShown() ? view : null;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void write(String step) throws Exception {
        View root = activities.get(activities.size() - 1).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", screen++, step));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
