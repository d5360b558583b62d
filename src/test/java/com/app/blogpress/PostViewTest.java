/*
 * Robolectric tests open `PostViewActivity` for a post id, written as "P" plus a number, against
 * the inherited test server. They check the rendered post, comment validation and posting,
 * bookmark toggling, and the bookmarks list shown in `MainActivity`. `open` returns only once the
 * title has text, so the post's answer has arrived. `fill` types the three comment fields and
 * presses the post button. An accepted comment is read back with a direct HTTP GET to the server.
 */
package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.feed.CommentFragment;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PostViewTest extends TestHost {

    private PostViewActivity open(int id) throws Exception {
        Intent intent = new Intent(app(), PostViewActivity.class).putExtra("post_id", "P" + id).putExtra("post_title", "t");
        PostViewActivity activity = Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
        // Polls until the title view holds any text, meaning the post has been loaded and bound.
        waitFor(() -> !"".contentEquals(((TextView) activity.findViewById(R.id.title)).getText()));
        return activity;
    }

    private static String text(PostViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(PostViewActivity activity, String name, String email, String comment) {
        ((TextView) activity.findViewById(R.id.your_name)).setText(name);
        ((TextView) activity.findViewById(R.id.your_email)).setText(email);
        ((TextView) activity.findViewById(R.id.your_comment)).setText(comment);
        activity.findViewById(R.id.post_comment).performClick();
    }

    @Test
    public void closedPostShowsItsContentRefusesCommentsAndTogglesItsBookmark() throws Exception {
        PostViewActivity activity = open(9);
        assertEquals("Phone cameras compared", text(activity, R.id.title));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.descriptionHTML)).getLastLoadDataWithBaseURL().data.contains("Night mode"));

        // The fields are filled with values that pass the checks below, so the refusal comes from
        // the post's closed comments.
        fill(activity, "Anna Berg", "anna@mail.com", "x".repeat(50));
        assertEquals(activity.getString(R.string.comments_are_closed), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        // Each menu click toggles the bookmark, so the stored count goes from 1 back to 0.
        assertEquals(1, AppUtils.getBookmarksCursor(activity).getCount());
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertEquals(0, AppUtils.getBookmarksCursor(activity).getCount());
    }

    @Test
    public void commentIsValidatedPostedAndKeptByTheServer() throws Exception {
        PostViewActivity activity = open(2);
        CommentFragment comments = (CommentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.comments);
        assertEquals("P2", comments.postId);

        // Each field is just short of passing: a 6-character name, an address with no dot after
        // "@", and 40 characters of comment. The next calls use 7 characters, a full address and
        // 41 characters. No dialog appears while validation fails.
        fill(activity, "Anna B", "anna@mail", "x".repeat(40));
        assertNotNull(((EditText) activity.findViewById(R.id.your_name)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.your_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.your_comment)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        // a blank comment passes the length check; the server answers with an "error" body
        fill(activity, "Anna Be", "anna@mail.com", " ".repeat(41));
        waitFor(() -> "Missing field: post_comment".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected post leaves the form as typed.
        assertEquals("Anna Be", text(activity, R.id.your_name));

        String comment = "y".repeat(41);
        fill(activity, "Anna Be", "anna@mail.com", comment);
        // A successful post clears the form and shows the posted message in a dialog.
        waitFor(() -> text(activity, R.id.your_name).isEmpty());
        assertEquals("", text(activity, R.id.your_comment));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.comment_posted), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Reading the post straight from the server proves the comment was stored, not only shown.
        HttpURLConnection get = (HttpURLConnection) new URL(server.url() + "/wp-json/bp4a-api/v2/post/2/").openConnection();
        try (InputStream in = get.getInputStream()) {
            assertTrue(new String(in.readAllBytes()).contains(comment));
        }
    }

    @Test
    public void bookmarksListThePostsAndAskForAProtectedPostsPassword() throws Exception {
        shadowOf(open(1)).clickMenuItem(R.id.action_bookmark);
        shadowOf(open(12)).clickMenuItem(R.id.action_bookmark);

        // MainActivity builds its drawer from the categories the splash screen stores
        AppController.getInstance().getPrefManager().setCategories(new ArrayList<>());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_bookmarks);
        // Three seconds of looper time let the bookmarks list load and lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = main.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Post 12 was bookmarked last and appears at position 0, so post 1 is at position 1.
        assertEquals("Members only recipe", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.post_title)).getText().toString());

        tap(list, 1);
        assertEquals("P1", shadowOf(main).getNextStartedActivity().getStringExtra("post_id"));

        tap(list, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P12", next.getStringExtra("post_id"));
        // The bookmarks screen does not start a refresh on swipe.
        assertFalse(swipe(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)).isRefreshing());
    }

    private static void tap(RecyclerView list, int position) {
        // Relies on the row already being laid out; `findViewByPosition` gives null otherwise.
        // DOWN and UP share one timestamp and a point 5 px inside the row.
        View row = list.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getX() + 5, row.getY() + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
