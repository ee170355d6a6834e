package pikachu.co.dien.connect.animal.classic.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.board.BoardView;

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
    /**
     * The back stack, front activity last. Each one maps to its controller, and to its request if
     * it was started for a result.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    private final HashMap<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final HashMap<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final ArrayList<Runnable> countdowns = new ArrayList<>();
    /**
     * screen numbers the PNGs. toasts and logs count what was already printed, so each write
     * prints only what is new.
     */
    private int screen, toasts, logs;

    @Test
    public void start() throws Exception {
        // Robolectric's clock jumps through SystemClock.sleep, so the game's countdown task would
        // run out at once: it is held, and the timer stays as the level starts it until the click
        // "timeout" runs it out.
        ShadowPausedAsyncTask.overrideExecutor(countdowns::add);
        // -Ddays=N: an install N days old; -Dvn=true|false: the stored answer of the locale check.
        SharedPreferences.Editor prefs = app.getSharedPreferences("prefs", 0).edit();
        if (Long.getLong("days") != null)
            prefs.putLong("FIRST_TIME_OPEN_GAME", System.currentTimeMillis() - Long.getLong("days") * 86400000L);
        if (System.getProperty("vn") != null)
            prefs.putBoolean("isSet_isVN", true).putBoolean("isVN", Boolean.getBoolean("vn"));
        // -Dseed=N: the seed of the boards, so that a second run deals the same tiles.
        if (Long.getLong("seed") != null) prefs.putLong("MY_SEED", Long.getLong("seed"));
        // -Dserver=URL: the settings server, e.g. the stand-in of stubs/server (see README).
        if (System.getProperty("server") != null) prefs.putString("settingsServer", System.getProperty("server"));
        // commit writes before returning, so the first activity already reads these values.
        prefs.commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        write("start");
        String clicks = System.getProperty("clicks", "");
        // An empty clicks property splits to one empty string, which is skipped below.
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) continue;
            if (click.equals("restart")) {
                // The player leaves the app and opens it again from the launcher.
                for (int i = activities.size() - 1; i >= 0; i--) controllers.remove(activities.get(i)).pause().stop().destroy();
                activities.clear();
                open(launch);
                write(click);
                continue;
            }
            Activity top = activities.get(activities.size() - 1);
            // The latest dialog may already be dismissed, hence the isShowing checks.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (click.equals("back") && dialog != null && dialog.isShowing()) {
                // Back goes to a dialog in front first, through its key listener.
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (click.equals("back")) {
                top.onBackPressed();
            } else if (click.equals("timeout")) {
                // Runs the newest held countdown. This throws if no level has started one.
                countdowns.get(countdowns.size() - 1).run();
            } else if (click.startsWith("tile:")) {
                // tile:row:column, counted from 1 at the board's top left.
                String[] cell = click.split(":");
                BoardView board = (BoardView) ((ViewGroup) top.findViewById(R.id.layout_board)).getChildAt(0);
                // Row and column 0 are the border, so tile:1:1 is the first tile.
                board.getImg()[Integer.parseInt(cell[1])][Integer.parseInt(cell[2])].performClick();
            } else {
                // A dialog in front is searched first, so its button wins over a view of the same
                // name behind it.
                View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), click) : null;
                if (view == null) view = find(top.getWindow().getDecorView(), click);
                if (view == null) throw new IllegalArgumentException("no view " + click);
                // A text in a list row: the row takes the click.
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
            }
            settle();
            // Reading the next started activity consumes it, so each click follows at most one
            // start.
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            // An intent without a component is meant for another app, such as a chooser, and is
            // only printed. The chooser's target travels in EXTRA_INTENT.
            if (next != null && next.intent.getComponent() == null) {
                Intent chosen = next.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("other app: " + next.intent.toUri(0) + (chosen == null ? "" : " " + chosen.toUri(0)));
            } else if (next != null) {
                open(next.intent);
                // A plain startActivity records a request code of -1, so only starts for a result
                // are tracked.
                if (next.requestCode >= 0) requests.put(activities.get(activities.size() - 1), next);
            }
            // The bottom activity is never removed here, so a "top" always exists.
            for (int i = activities.size() - 1; i > 0; i--) {
                Activity finished = activities.get(i);
                if (!finished.isFinishing()) continue;
                // Only the front one is still running. Those behind were paused and stopped when
                // another opened over them.
                boolean front = i == activities.size() - 1;
                activities.remove(i);
                if (front) controllers.get(finished).pause().stop();
                controllers.remove(finished).destroy();
                // The result goes back to the activity that asked for it, as Android does.
                ShadowActivity.IntentForResult request = requests.remove(finished);
                if (request != null) shadowOf(activities.get(i - 1)).receiveResult(request.intent,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                if (front) controllers.get(activities.get(i - 1)).restart().resume();
                settle();
            }
            write(click);
        }
    }

    private void open(Intent intent) throws Exception {
        // Only explicit intents reach here, since the class comes from the component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen behind is paused and stopped, as Android does when another comes to the front.
        if (!activities.isEmpty()) controllers.get(activities.get(activities.size() - 1)).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller.get());
        controllers.put(controller.get(), controller);
        // The connectivity broadcast that the system sends to a newly registered receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private View find(View view, String name) {
        // Only the app's own resource ids (package 0x7f) have entry names to compare, so framework
        // and generated ids are skipped. Text matches ignore case.
        if (view.getId() > 0x7f000000 && name.equals(view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString())) {
            // A hidden match returns null here, so the search goes on with the following siblings.
            return view.isShown() ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void settle() throws InterruptedException {
        // Ten rounds give one second of main-looper time. The real sleeps let background threads
        // post their results back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void write(String step) throws Exception {
        View root = activities.get(activities.size() - 1).getWindow().getDecorView();
        // Ends drawable transitions, so pressed or fading states are drawn in their final look.
        root.jumpDrawablesToCurrentState();
        // At w800dp-h450dp and mdpi the root is 800x450 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog in front is drawn over the screen's middle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // For example, a 400-pixel-wide window on the 800-pixel screen is shifted right by
            // 200.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The two-digit counter keeps the files in step order, e.g. "00-start.png", up to step 99.
        File file = new File("target/screens", String.format("%02d-%s.png", screen++, step));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size()))
            if (item.tag.equals("ads") || item.tag.equals("analytics")) System.out.println(item.tag + ": " + item.msg);
        logs = ShadowLog.getLogs().size();
        // If several toasts appeared in one step, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }
}
