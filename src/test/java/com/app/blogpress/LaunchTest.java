package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.app.blogpress.activities.IntroScreen;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.SplashActivity;
import com.app.blogpress.app.AppController;
import com.app.blogpress.app.PrefManager;
import com.saakumi.azam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestHost {

    @Test
    public void firstLaunchStoresTheBlogsMenusAndOpensTheIntro() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Version 1.0", ((TextView) splash.get().findViewById(R.id.AppVersion)).getText().toString());

        waitFor(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
        PrefManager prefs = AppController.getInstance().getPrefManager();
        assertEquals("Travel", prefs.getCategories().get(0).getTitle());
        assertEquals("custom_menu", prefs.getMenuType());
        assertEquals("page", prefs.getCustomMenus().get(1).getType());
    }
}
