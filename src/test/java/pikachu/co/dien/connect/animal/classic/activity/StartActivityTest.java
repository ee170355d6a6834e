/*
 * Checks that the app's launcher intent opens StartActivity, or a subclass of it, and that the
 * screen shows four visible buttons in layout_left, each with its own colour in a fixed order.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.caviarcore.onetclassic.R;

import info.hoang8f.widget.FButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startScreenOpensFromLauncherWithFourColouredButtons() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> type = Class.forName(launch.getComponent().getClassName());
        // asSubclass throws if the launcher entry is not a StartActivity, which fails the test
        // before any view is read.
        StartActivity activity = Robolectric.buildActivity(type.asSubclass(StartActivity.class), launch).setup().get();

        ViewGroup buttons = activity.findViewById(R.id.layout_left);
        int[] colors = {Color.parseColor("#3498db"), Color.parseColor("#feca57"),
                Color.parseColor("#e74c3c"), Color.parseColor("#718093")};
        assertEquals(4, buttons.getChildCount());
        // Colours are checked by position, so reordering the buttons in the layout fails this test
        // even if the set of colours stays the same.
        for (int i = 0; i < 4; i++) {
            assertTrue(buttons.getChildAt(i).isShown());
            assertEquals(colors[i], ((FButton) buttons.getChildAt(i)).getButtonColor());
        }
    }
}
