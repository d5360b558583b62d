/*
 * Robolectric tests drive the app's post screens through real activities and fragments, served by
 * the inherited test server, and check list rows, paging, taps, password prompts, error toasts and
 * offline replay. Helpers build a `MainActivity`, swap fragments into the frame container, wait
 * for a list to reach a row count, and lay rows out at a fixed size so their view holders exist.
 * They also send synthetic taps. Tests then read row text views, toasts, snackbars and the intent
 * of the next started activity. Several tests change shared state mid-test: list style, network
 * info, server routes and a static layout flag. The order of steps inside each test therefore
 * matters.
 */
package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.MainTabModeActivity;
import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;
import com.squareup.picasso.Picasso;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.feed.AuthorsFragment;
import app.feed.FeaturedFragment;
import app.feed.PostGridFragment;
import app.feed.SearchResultsFragment;
import app.source.ListSource;
import config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PostListsTest extends TestHost {

    @Before
    public void launch() throws Exception {
        launchOnce();
        // Consuming the intent started during launch leaves the queue empty, so each later
        // `getNextStartedActivity` check sees only activities started by the test itself.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds a fully set up `MainActivity`. A null category adds no extra and shows the recent
     * list (10 first rows). The tests pass "0" to get the featured sections screen instead.
     */
    private static MainActivity main(String catId) {
        Intent i = new Intent(app(), MainActivity.class);
        if (catId != null) {
            i.putExtra("intent_cat_id", catId);
        }
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * `commitNow` makes the swap synchronous, so the fragment's view already exists when the
     * caller looks up its list. The fragment is returned so a call can be passed straight to
     * `rows`.
     */
    private static Fragment show(MainActivity a, Fragment f) {
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commitNow();
        return f;
    }

    // The fragment's list once it holds n rows and the adapter was told (2 s later).
    private static RecyclerView rows(Fragment f, int id, int n) throws InterruptedException {
        RecyclerView rv = f.getView().findViewById(id);
        // Waiting on the count alone is not enough for the checks that follow; the main looper
        // clock is then pushed 2 seconds so delayed posts run first.
        waitFor(() -> rv.getAdapter().getItemCount() == n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return rv;
    }

    // Scrolls row i into a 1000 px list and lays it out.
    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        // Robolectric does no real drawing, so the list is measured and laid out by hand. Without
        // this, `findViewHolderForAdapterPosition` has no holder for the row. Scrolling to the
        // last row this way is also what asks for the next page in the tests below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * An id of 0 means `v` itself is the text view, as with the "Page N" separator rows and the
     * snackbar text.
     */
    private static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /**
     * Joins title, author, category and date with "|", so one assertion checks all four fields of
     * a row.
     */
    private static String post(RecyclerView rv, int i) {
        View v = row(rv, i);
        return text(v, R.id.post_title) + "|" + text(v, R.id.post_author) + "|" + text(v, R.id.post_category)
                + "|" + text(v, R.id.post_date);
    }

    private static void tap(RecyclerView rv, int i) {
        View v = row(rv, i);
        // The touch lands 5 px inside the laid-out row's top-left corner. DOWN and UP are 10 ms
        // apart, so the list sees a short tap. Idling afterwards runs the click handling, so any
        // dialog or started activity is in place.
        float x = v.getLeft() + 5, y = v.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> c) {
        // Depth-first search. The loop only descends while `v` is not itself a match and is a
        // `ViewGroup`. The first matching descendant wins, then `v` itself, else null.
        for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) {
                return t;
            }
        }
        return c.isInstance(v) ? c.cast(v) : null;
    }

    private static void opened(Activity a, String id, String title) {
        // If nothing was started, `next` is null and the test fails with an exception rather than
        // an assertion message.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("post_id"));
        assertEquals(title, next.getStringExtra("post_title"));
    }

    private static void answerPassword(String password) {
        // The password prompt is the latest dialog. Its first `EditText` is filled, the positive
        // button pressed, and the looper idled so the accept or refuse path runs.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(password);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void recheck(Activity a) {
        // Idling lets the snackbar appear. Its action button is then clicked to make the screen
        // retry the request that found no network.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", text(a.findViewById(com.google.android.material.R.id.snackbar_text), 0));
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    @Test
    public void recentListPagesToTheLastPageRefreshesAndOpensATappedPost() throws Exception {
        // Picasso logging makes the requested image URL visible in the log, which shows the
        // default style loads the small image.
        Picasso.get().setLoggingEnabled(true);
        MainActivity a = main(null);
        Fragment f = shown(a);
        RecyclerView rv = rows(f, R.id.list_view, 10);
        assertEquals("Year in review|Anna Berg|Travel|2026-11-30 10:00", post(rv, 0));
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(l -> l.msg.contains("post-25-small.png")));

        SwipeRefreshLayout spinner = f.getView().findViewById(R.id.swipeRefreshLayout);
        // Reaching the last row of page 1 starts the next-page load, shown by the refresh spinner.
        row(rv, 9);
        assertTrue(spinner.isRefreshing());
        rv = rows(f, R.id.list_view, 21);
        assertEquals("Page 2", text(row(rv, 10), 0));
        assertEquals("Street food market|Mia Okafor|Food|2026-11-11 10:00", post(rv, 20));
        row(rv, 20);
        rv = rows(f, R.id.list_view, 27);
        assertEquals("Page 3", text(row(rv, 21), 0));
        row(rv, 26);
        assertFalse(spinner.isRefreshing());

        swipe(f);
        rv = rows(f, R.id.list_view, 10);
        tap(rv, 1);
        opened(a, "P24", "Ridge walk in autumn");
    }

    @Test
    public void categoryTagAndTaxonomyListsAndTheProtectedPostsPassword() throws Exception {
        MainActivity a = main(null);
        AppController.getInstance().getSettings().setListStyle("large");
        Picasso.get().setLoggingEnabled(true);
        RecyclerView rv = rows(show(a, PostGridFragment.newInstance(ListSource.CATEGORY, "2", "Travel")), R.id.list_view, 11);
        assertEquals("Year in review|Anna Berg|Travel|2026-11-30 10:00", post(rv, 1));
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(l -> l.msg.contains("post-25-big.png")));
        rv = rows(show(a, PostGridFragment.newInstance(ListSource.TAXONOMY, "30", "Trail guides")), R.id.list_view, 4);
        assertEquals("Mountain trail notes|Tom Reyes|Travel|2026-11-10 10:00", post(rv, 3));

        rv = rows(show(a, PostGridFragment.newInstance(ListSource.POST_TAG, "20", "Weekend")), R.id.list_view, 6);
        assertEquals("Members only recipe|Mia Okafor|Food|2026-11-17 10:00", post(rv, 3));
        // The same protected row is tapped twice: the first answer is refused with a toast and the
        // second opens the post. The final null check proves the wrong answer started nothing.
        for (String password : new String[] {"wrong", "secret"}) {
            tap(rv, 3);
            answerPassword(password);
        }
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        opened(a, "P12", "Members only recipe");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aLaterPageThatFailsStopsTheSpinnerAndTheNextScrollAsksForItAgain() throws Exception {
        Fragment f = shown(main(null));
        RecyclerView rv = rows(f, R.id.list_view, 10);
        // From here the server rejects requests, so the page 2 load fails with the toasted error
        // code and message.
        breakRoutes();
        row(rv, 9);
        waitFor(() -> "rest_no_route: No route was found matching the URL".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) f.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Restores the server address the app reads, so the next request succeeds.
        System.setProperty(AppController.SERVER_PROPERTY, server.url());
        // Scrolling back to the top first makes the next move to row 9 a fresh arrival at the end,
        // which asks for page 2 again.
        row(rv, 0);
        row(rv, 9);
        assertEquals("Page 2", text(row(rows(f, R.id.list_view, 21), 10), 0));
    }

    @Test
    public void offlineListReplaysItsCachedPageElseRechecksTheMissingPage() throws Exception {
        MainActivity a = main(null);
        Fragment f = shown(a);
        // Loading page 1 while online stores it, so the offline refresh below can replay it.
        rows(f, R.id.list_view, 10);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        swipe(f);
        RecyclerView rv = rows(f, R.id.list_view, 10);
        assertEquals("Year in review|Anna Berg|Travel|2026-11-30 10:00", post(rv, 0));
        // Page 2 was never fetched, so reaching the end offline leads to the no-internet snackbar
        // that `recheck` expects.
        row(rv, 9);
        shadowOf(cm).setActiveNetworkInfo(online);
        recheck(a);
        rv = rows(f, R.id.list_view, 21);
        assertEquals("Page 2", text(row(rv, 10), 0));
    }

    @Test
    public void aTapOnASubCategoryShowsItsPostsAndBackReturns() throws Exception {
        MainActivity a = main(null);
        RecyclerView rv = rows(show(a, PostGridFragment.newInstance(ListSource.CATEGORY, "2", "Travel")), R.id.list_view, 11);
        // Row 0 of a category list is its subcategory row. Tapping it replaces the list on the
        // back stack instead of starting an activity.
        tap(rv, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Hiking", a.getSupportActionBar().getTitle());
        assertEquals("Ridge walk in autumn|Mia Okafor|Travel|2026-11-29 10:00", post(rows(shown(a), R.id.list_view, 4), 0));
        assertNull(shadowOf(a).getNextStartedActivity());
        a.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Travel", a.getSupportActionBar().getTitle());
        // After popping back, the category list is rebuilt with 11 rows, and its first row's first
        // child again shows the subcategory name.
        assertEquals("Hiking", text(((ViewGroup) row(rows(shown(a), R.id.list_view, 11), 0)).getChildAt(0), 0));
    }

    @Test
    public void aTapOnASubCategoryInTheTabScreenShowsItOverTheTabsAndBackReturnsToTheTab() throws Exception {
        MainTabModeActivity a = Robolectric.buildActivity(MainTabModeActivity.class).setup().get();
        ViewPager2 pager = a.findViewById(R.id.viewpager);
        // Without smooth scrolling and after idling, the fragment for page 1 exists and can be
        // found by the pager tag "f1".
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        tap(rows(a.getSupportFragmentManager().findFragmentByTag("f1"), R.id.list_view, 11), 0);
        a.getSupportFragmentManager().executePendingTransactions();
        // The subcategory list is shown in the frame container over the tabs, so the pager is
        // hidden. Back press restores it on the same page.
        assertEquals(View.GONE, pager.getVisibility());
        Fragment hiking = a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals("Ridge walk in autumn|Mia Okafor|Travel|2026-11-29 10:00", post(rows(hiking, R.id.list_view, 4), 0));
        a.onBackPressed();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void errorAnswersAreToasted() throws Exception {
        MainActivity a = main(null);
        rows(shown(a), R.id.list_view, 10);
        show(a, PostGridFragment.newInstance(ListSource.CATEGORY, "99", "None"));
        // A server error answer is toasted as its code, a colon and its message.
        waitFor(() -> "not_found: Category 99 not found".equals(ShadowToast.getTextOfLatestToast()));

        // Even with HTTP 200, a body carrying an "error" field is toasted as that field's text.
        answerEverything(200, "{\"error\":\"Blog closed\"}");
        show(a, PostGridFragment.newInstance(ListSource.RECENT, null, "Recent"));
        waitFor(() -> "Blog closed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void toolbarSearchListsTheMatchingPosts() throws Exception {
        MainActivity a = main(null);
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = a.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("lighthouse", true);
        // Submitting the query replaces the shown fragment with search results. Pending
        // transactions are run so `shown` sees them.
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment f = shown(a);
        assertTrue(f instanceof SearchResultsFragment);
        assertEquals("Along the coast|Anna Berg|Travel|2026-11-12 10:00", post(rows(f, R.id.list_view, 1), 0));

        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("volcano", true);
        // A query with no match leaves the list empty and shows the no-result view once the answer
        // arrives.
        a.getSupportFragmentManager().executePendingTransactions();
        View noMatch = shown(a).getView().findViewById(R.id.no_result);
        waitFor(() -> noMatch.getVisibility() == View.VISIBLE);
    }

    @Test
    public void featuredSectionsOpenTheirCategoryAndReplayOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        // The featured screen is first built offline. After the network is restored, `recheck`
        // makes it load its three sections.
        MainActivity a = main("0");
        shadowOf(cm).setActiveNetworkInfo(online);
        recheck(a);
        RecyclerView rv = rows(shown(a), R.id.recyclerView, 3);
        assertEquals("Featured|Travel|Food", text(row(rv, 0), R.id.section_title) + "|"
                + text(row(rv, 1), R.id.section_title) + "|" + text(row(rv, 2), R.id.section_title));
        assertEquals("Night train", text(row(rv, 0), R.id.post_title));
        // Clicking a section row opens that section's category list, recognisable by the
        // subcategory row at index 0.
        row(rv, 1).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Hiking", text(((ViewGroup) row(rows(shown(a), R.id.list_view, 11), 0)).getChildAt(0), 0));

        // A new featured screen built offline still reaches 3 sections, replaying the stored
        // answer.
        goOffline();
        rows(shown(main("0")), R.id.recyclerView, 3);
    }

    @Test
    public void featuredPostsAloneAreShownAndALeftFeaturedScreenDropsItsAnswer() throws Exception {
        MainActivity a = main(null);
        Fragment recent = shown(a), left = new FeaturedFragment();
        // removed with no back stack, as the header's web pages replace it, before its answer comes
        a.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, left).commitNow();
        a.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        swipe(recent);
        // The recent list still refreshes to its 10 rows after the featured screen was removed
        // before its answer came.
        rows(recent, R.id.list_view, 10);

        // Every request now gets a feed with a single post. The featured screen ends up with
        // exactly one row and one attached child.
        answerEverything(200, "{\"feed\":[{\"id\":21,\"name\":\"Night train\",\"category\":\"Travel\",\"image_big\":null,"
                + "\"timeStamp\":\"2026-11-26 10:00\",\"author\":\"Mia Okafor\",\"url\":null,\"is_protected\":false,\"post_password\":\"\"}]}");
        RecyclerView rv = rows(shown(main("0")), R.id.recyclerView, 1);
        assertEquals(1, rv.getChildCount());
    }

    @Test
    public void aFeaturedPostOpensAProtectedOneAsksFirstAndFeaturedListsAllPosts() throws Exception {
        MainActivity a = main("0");
        RecyclerView rv = rows(shown(a), R.id.recyclerView, 3);
        ((ViewGroup) row(rv, 0).findViewById(R.id.section_posts)).getChildAt(0).performClick();
        opened(a, "P21", "Night train");
        ((ViewGroup) row(rv, 2).findViewById(R.id.section_posts)).getChildAt(3).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        answerPassword("secret");
        opened(a, "P12", "Members only recipe");

        // Clicking the first section row opens a list of all posts, 11 rows long here.
        row(rv, 0).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Old tablets, new uses|Tom Reyes|Tech|2026-11-28 10:00", post(rows(shown(a), R.id.list_view, 11), 3));
    }

    @Test
    public void authorsListOpensAnAuthorsPostsAndShowsNoInternet() throws Exception {
        MainActivity a = main(null);
        // The static flag is read when the authors list is built. It is reset straight after so
        // later tests see the normal layout.
        AppSettings.reverseLayout = true;
        shadowOf(a).clickMenuItem(R.id.menu_authors);
        a.getSupportFragmentManager().executePendingTransactions();
        AppSettings.reverseLayout = false;
        Fragment f = shown(a);
        assertTrue(f instanceof AuthorsFragment);
        RecyclerView rv = rows(f, R.id.list_view, 3);
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).getReverseLayout());
        View r = row(rv, 0);
        assertEquals("Anna Berg|9 posts|Writes about travel and long walks.", text(r, R.id.author_name) + "|"
                + text(r, R.id.author_posts) + "|" + text(r, R.id.author_description));
        swipe(f);
        // A swipe empties the adapter at once, before the reload brings the 3 authors back.
        assertEquals(0, rv.getAdapter().getItemCount());
        tap(rows(f, R.id.list_view, 3), 1);
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Old tablets, new uses|Tom Reyes|Tech|2026-11-28 10:00", post(rows(shown(a), R.id.list_view, 8), 0));

        // With routes broken, popping back reloads the authors list and fails. The loader must
        // still hide, and a swipe must stop its spinner.
        breakRoutes();
        a.getSupportFragmentManager().popBackStackImmediate();
        View loader = shown(a).getView().findViewById(R.id.pbLoader);
        waitFor(() -> loader.getVisibility() == View.GONE);
        SwipeRefreshLayout spinner = swipe(shown(a));
        waitFor(() -> !spinner.isRefreshing());
        goOffline();
        // Offline, a swipe never starts refreshing and shows the no-internet view instead.
        assertFalse(swipe(shown(a)).isRefreshing());
        assertEquals(View.VISIBLE, shown(a).getView().findViewById(R.id.pbNoInternet).getVisibility());
    }
}
