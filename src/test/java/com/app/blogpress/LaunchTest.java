/*
 * Robolectric tests of the splash screen's start-up paths. A good first launch stores the blog's
 * categories and menus and opens the intro, and a later launch opens MainActivity. Error bodies
 * and JSON HTTP errors are toasted. An offline launch either goes on after a delay or asks the
 * user to recheck or exit.
 */
package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.blogpress.activities.IntroScreen;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.SplashActivity;
import com.app.blogpress.app.AppController;
import com.app.blogpress.app.PrefManager;
import com.saakumi.azam.R;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestHost {

    /**
     * Gives the class name of the activity the splash started, or null when it started none, so
     * tests can assert that nothing opened.
     */
    private static String nextScreen(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchStoresTheBlogsMenusAndOpensTheIntroThenLaterLaunchesOpenMain() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The version label is read straight after setup, before any waiting.
        assertEquals("Version 1.0", ((TextView) splash.get().findViewById(R.id.AppVersion)).getText().toString());

        waitFor(() -> splash.get().isFinishing());
        assertEquals(IntroScreen.class.getName(), nextScreen(splash.get()));
        PrefManager prefs = AppController.getInstance().getPrefManager();
        // These values come from the first launch's server answers: the first category's title,
        // the menu mode and the type of the second custom menu entry.
        assertEquals("Travel", prefs.getCategories().get(0).getTitle());
        assertEquals("custom_menu", prefs.getMenuMode());
        assertEquals("page", prefs.getCustomMenu().get(1).getType());

        // Clearing the first-launch flag is what sends the next launch to MainActivity instead of
        // the intro.
        prefs.setFirstLaunch(false);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(again));
    }

    @Test
    public void anErrorBodyIsToastedAndClosesTheSplash() throws Exception {
        // A 200 answer whose body has an error field still counts as a failure: its text is
        // toasted and the splash closes without opening anything.
        answerEverything(200, "{\"error\":\"Blog closed\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals("Blog closed", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(splash));
    }

    @Test
    public void aJsonHttpErrorIsToastedAsCodeAndMessage() throws Exception {
        answerEverything(503, "{\"code\":\"maintenance\",\"message\":\"Back soon\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With status 503, the toast joins the body's code and message with a colon, and the
        // splash stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("maintenance: Back soon", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void offlineWithStoredCategoriesGoesOnAfterTwoSeconds() {
        // An empty stored list is enough to count as stored categories.
        AppController.getInstance().getPrefManager().setCategories(new ArrayList<>());
        goOffline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1900 ms is short of the delay; the extra 200 ms takes the clock past two seconds, and
        // the splash then moves on to the intro.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(IntroScreen.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithNothingStoredAsksToRecheckOrExit() {
        goOffline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.no_internet), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // The negative button rechecks; while still offline, it shows a fresh dialog rather than
        // reusing the old one.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // The repeat dialog's positive button is Exit, which finishes the splash without starting
        // any screen.
        Button exit = again.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertNull(nextScreen(splash));
    }
}
