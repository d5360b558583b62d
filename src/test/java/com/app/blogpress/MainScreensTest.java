/*
 * Robolectric tests of the main screens after launchOnce has run. They cover the drawer built from
 * the custom menu or from the categories, and the screen each menu entry, extra or button opens.
 * They also cover back handling, and the tab layout with its search results.
 */
package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.app.blogpress.activities.ContactActivity;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.MainTabModeActivity;
import com.app.blogpress.activities.PagesActivity;
import com.app.blogpress.app.AppController;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.saakumi.azam.R;

import app.feed.FeaturedFragment;
import app.feed.PostGridFragment;
import app.feed.SearchResultsFragment;
import app.web.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends TestHost {

    /**
     * Idles the main looper first so pending fragment transactions are committed, then returns
     * whatever fills frame_container.
     */
    private static Fragment shown(androidx.fragment.app.FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Describes the next started intent: the component's short class name, or, for an intent
     * without a component, its action and data joined by a space, such as ACTION_VIEW and the URL.
     */
    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString() : intent.getComponent().getShortClassName();
    }

    @Test
    public void drawerOpensTheCustomMenusItemsAndBackAsksToExit() throws Exception {
        launchOnce();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The custom menu gives four items: id -1 is Recently added and id 1 is Travel.
        assertEquals("Recently added", menu.findItem(-1).getTitle().toString());
        assertEquals("Travel", menu.findItem(1).getTitle().toString());
        assertEquals(4, menu.size());
        assertTrue(shown(main) instanceof PostGridFragment);
        // Opening MainActivity is expected to log an event naming it under the FirebaseAnalytics
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("MainActivity")));

        // Item 1 shows a fragment whose categoryId argument is "2", so the menu id and the
        // category id differ. Item 2 starts PagesActivity, and item 3 opens its URL with
        // ACTION_VIEW.
        menu.performIdentifierAction(1, 0);
        assertEquals("2", shown(main).requireArguments().getString("categoryId"));
        menu.performIdentifierAction(2, 0);
        assertEquals(PagesActivity.class.getName(), started(main));
        menu.performIdentifierAction(3, 0);
        assertEquals(Intent.ACTION_VIEW + " https://example.org/", started(main));
        main.findViewById(R.id.fab).performClick();
        assertEquals(ContactActivity.class.getName(), started(main));

        // The first back press returns to the unfiltered list, whose categoryId is null; only the
        // second asks whether to exit, and confirming finishes the activity.
        main.onBackPressed();
        assertNull(shown(main).requireArguments().getString("categoryId"));
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the list holds posts before pressing the drawer header's facebook button,
        // which shows a WebViewFragment.
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.list_view)).getAdapter().getItemCount() > 0);
        ((NavigationView) again.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.facebook_btn).performClick();
        assertTrue(shown(again) instanceof WebViewFragment);
    }

    @Test
    public void categoryMenuModeListsTheCategoriesAndTheExtrasPickTheFirstScreen() throws Exception {
        launchOnce();
        AppController.getInstance().getPrefManager().setMenuMode("categories");
        // In categories menu mode, a category id of "0" opens FeaturedFragment, and the drawer is
        // expected to hold 1 + 4 items.
        Intent featured = new Intent(app(), MainActivity.class).putExtra("intent_cat_id", "0").putExtra("intent_cat_name", "Home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, featured).setup().get();
        assertEquals(1 + 4, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        assertTrue(shown(main) instanceof FeaturedFragment);
    }

    @Test
    public void tabModeShowsOneTabPerFeedItemAndBackHidesSearchResults() throws Exception {
        launchOnce();
        MainTabModeActivity tabs = Robolectric.buildActivity(MainTabModeActivity.class).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // Two tabs, one per feed item, the second titled Travel.
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("Travel", tabLayout.getTabAt(1).getText().toString());

        SearchView search = (SearchView) shadowOf(tabs).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting a query puts SearchResultsFragment in frame_container and hides the pager;
        // back then shows the pager again and hides the container.
        search.setQuery("lighthouse", true);
        assertTrue(shown(tabs) instanceof SearchResultsFragment);
        ViewPager2 pager = tabs.findViewById(R.id.viewpager);
        assertEquals(View.GONE, pager.getVisibility());

        tabs.onBackPressed();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.frame_container).getVisibility());
    }
}
