package com.app.blogpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blogpress.activities.MainActivity;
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

    private static ViewGroup firstRow(MainActivity main, int listId) throws InterruptedException {
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> ((RecyclerView) main.findViewById(listId)).getChildCount() > 0);
        print(main);
        return (ViewGroup) ((RecyclerView) main.findViewById(listId)).getChildAt(0);
    }

    /** Then the featured screen: one of its posts, "Featured", a sub-category's sub-category, a search with no match. */
    private static void tour() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("intent_cat_id", "0")).setup().get();
        ViewGroup featured = firstRow(main, R.id.recyclerView);
        System.out.println("   (taps its first post)");
        ((ViewGroup) featured.findViewById(R.id.section_posts)).getChildAt(0).performClick();
        System.out.println("   opens " + shadowOf(main).getNextStartedActivity().getExtras());
        System.out.println("   (taps \"Featured\")");
        featured.performClick();
        firstRow(main, R.id.list_view).getChildAt(0).performClick();
        System.out.println("   (taps the sub-category \"Travel\", then its sub-category \"Hiking\")");
        firstRow(main, R.id.list_view).getChildAt(0).performClick();
        firstRow(main, R.id.list_view);
        System.out.println("   (searches for \"volcano\")");
        Toolbar bar = main.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("volcano", true);
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> main.findViewById(R.id.no_result).isShown());
        print(main);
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
        tour();
    }
}
