package com.app.blogpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.blogpress.activities.SplashActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would (README: the start command): the launcher screen in Robolectric,
 * against the blog-server stand-in, printing what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends TestHost {

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(Activity activity) throws InterruptedException {
        waitFor(() -> true);
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")\n   " + String.join(" | ", texts));
    }

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        for (int step = 0; step < 2; step++) {
            Activity current = screen;
            waitFor(() -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (step == 0) {
                List<String> stored = new ArrayList<>();
                AppController.getInstance().getPrefManager().getCategories().forEach(item -> stored.add(item.getTitle()));
                System.out.println("   stored categories: " + stored);
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Thread.sleep(500);
            print(screen);
            View skip = screen.findViewById(R.id.btn_skip);
            if (skip != null) {
                System.out.println("   (taps Skip)");
                skip.performClick();
            }
        }
    }
}
