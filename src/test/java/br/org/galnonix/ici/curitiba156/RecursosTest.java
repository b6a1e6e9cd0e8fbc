package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The resources that aapt builds R from: every layout the code inflates is valid for the views and
 * attributes it names (custom views included) in the app's theme.
 */
@RunWith(RobolectricTestRunner.class)
public class RecursosTest {

    @Test
    public void todosOsLayoutsInflam() throws Exception {
        List<String> falhas = new ArrayList<>();
        for (Field layout : R.layout.class.getFields()) {
            // Only layouts with these prefixes are inflated. All others are skipped.
            if (!layout.getName().matches("(activity|fragment|template|slide)_.*")) {
                continue;
            }
            // A fresh activity for each, since map layouts add a fragment under the same id.
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
            // The theme is set before create(), so the theme's attributes resolve while the layout
            // inflates.
            controller.get().setTheme(R.style.Theme_SAC);
            FragmentActivity activity = controller.create().get();
            try {
                // The layout is attached to a FrameLayout, so its root gets layout params as it
                // would inside a container.
                LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // A failure is collected rather than thrown, so one run lists every failing
                // layout. Errors that are not RuntimeExceptions still stop the test.
                falhas.add(layout.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", falhas), falhas.isEmpty());
    }
}
