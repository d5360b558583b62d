/*
 * Robolectric tests of the intro. One test walks the four slides with the next button, checking
 * the dots, the Start label and the hidden skip button, then finishes into MainActivity. The other
 * test ends the intro with skip. Both expect the first-launch flag to be cleared.
 */
package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.blogpress.activities.IntroScreen;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void nextWalksTheFourSlidesThenStartOpensMain() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        Button next = intro.findViewById(R.id.btn_next);
        assertEquals(4, dots.getChildCount());

        for (int slide = 1; slide < 4; slide++) {
            next.performClick();
            // After each click, the first dot keeps the 0x66FFFFFF text color while the dot of the
            // current slide has 0xFFFFFFFF.
            assertEquals(0x66FFFFFF, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
            assertEquals(0xFFFFFFFF, ((TextView) dots.getChildAt(slide)).getCurrentTextColor());
        }
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, intro.findViewById(R.id.btn_skip).getVisibility());

        // On the last slide, the same button ends the intro instead of moving on.
        next.performClick();
        assertFalse(AppController.getInstance().getPrefManager().isFirstLaunch());
        // Compares the next started activity by its full class name.
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipEndsTheIntro() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        intro.findViewById(R.id.btn_skip).performClick();
        assertFalse(AppController.getInstance().getPrefManager().isFirstLaunch());
        assertTrue(intro.isFinishing());
    }
}
