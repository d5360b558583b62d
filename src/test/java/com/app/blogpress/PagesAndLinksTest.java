/*
 * Robolectric tests of the page, contact, image, deep-link and reveal screens. They check the
 * page's HTML, its height bridge and how its WebViewClient routes each kind of link. They drive
 * the contact form's field checks, its success dialog and a server error. The image test loads and
 * pinches a picture and expects a toast for a load that fails. The last two tests map URL paths to
 * screens and run the reveal and conceal animators.
 */
package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.blogpress.activities.*;
import com.app.blogpress.views.PinchZoomImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.saakumi.azam.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.reveal.CircularRevealFrameLayout;
import app.reveal.RevealAnimations;
import app.reveal.Revealable.RevealInfo;

@RunWith(RobolectricTestRunner.class)
public class PagesAndLinksTest extends TestHost {

    /**
     * Starts an activity with one string extra and returns it after setup.
     */
    private static <T extends Activity> T start(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(app(), type).putExtra(key, value)).setup().get();
    }

    @Test
    public void pageShowsItsPostAndRoutesItsLinks() throws Exception {
        assertFalse(Robolectric.buildActivity(PagesActivity.class).setup().get().isFinishing());
        Intent open = new Intent(app(), PagesActivity.class).putExtra("post_id", "P100").putExtra("post_title", "About us");
        PagesActivity page = Robolectric.buildActivity(PagesActivity.class, open).setup().get();
        TextView title = page.findViewById(R.id.title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("About us", title.getText().toString());
        WebView web = page.findViewById(R.id.descriptionHTML);
        // Reads the HTML last passed to loadDataWithBaseURL; it must carry the post title as the
        // document title and the post text in the body.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<title>About us</title>") && html.contains("<body><p>We are a small team"));

        // Finds the object exposed to JavaScript as WebViewResize and calls processHeight through
        // reflection, as page script would; the method must carry @JavascriptInterface to be
        // reachable from the page.
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewResize");
        Method height = bridge.getClass().getMethod("processHeight", float.class);
        assertTrue(height.isAnnotationPresent(JavascriptInterface.class));
        height.invoke(bridge, 120f);
        // The height arrives in CSS pixels and is set in device pixels: 120 times the density, cut
        // to an int, for example 240 at density 2.
        waitFor(() -> web.getLayoutParams().height == (int) (120 * page.getResources().getDisplayMetrics().density));

        // A link under wp-content/uploads opens ImageViewActivity with the URL in image_url.
        Intent image = follow(page, web, "https://blog.example/site/wp-content/uploads/photo.jpg");
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://blog.example/site/wp-content/uploads/photo.jpg", image.getStringExtra("image_url"));
        // Other web links and mailto links go out as ACTION_VIEW with the same URI.
        Intent out = follow(page, web, "https://example.org/elsewhere");
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("https://example.org/elsewhere"), out.getData());
        assertEquals(Uri.parse("mailto:anna@blog.example"), follow(page, web, "mailto:anna@blog.example").getData());
        Intent post = follow(page, web, "bp4a://post/2/Second%20post");
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P2", post.getStringExtra("post_id"));
        assertEquals("Second post", post.getStringExtra("post_title"));
    }

    private static Intent follow(Activity page, WebView web, String url) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void contactValidatesEachFieldThenSendsAndClears() throws Exception {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Each field fails its own rule: anna@blog is not taken as a valid address, Anna has 4 of
        // 5 characters and the message has 29 of 30; Trip notes has exactly 10, so the subject
        // passes.
        TextInputEditText[] fields = fill(contact, "anna@blog", "Anna", "Trip notes", "Twenty-nine characters long..");
        assertEquals("Enter a valid e-mail address", fields[0].getError().toString());
        assertEquals("Enter at least 5 characters", fields[1].getError().toString());
        assertNull(fields[2].getError());
        assertEquals("Enter at least 30 characters", fields[3].getError().toString());
        // Now only the subject fails, since Trip note has 9 of 10 characters, and no dialog
        // appears while any field fails.
        fill(contact, "anna@blog.example", "Annab", "Trip note", "Thirty characters long message");
        assertEquals("Enter at least 10 characters", fields[2].getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // With every field valid, the message is sent; success clears all four fields and shows
        // the thank-you dialog.
        fill(contact, "anna@blog.example", "Annab", "Trip notes", "Thirty characters long message");
        waitFor(() -> fields[0].length() == 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Thank you, your message was sent.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, fields[1].length() + fields[2].length() + fields[3].length());
    }

    @Test
    public void contactToastsTheServersJsonError() throws Exception {
        breakRoutes();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        fill(contact, "anna@blog.example", "Annab", "Trip notes", "Thirty characters long message");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's JSON error is toasted as its code, a colon and its message.
        assertEquals("rest_no_route: No route was found matching the URL", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clears old errors before setting the texts, so each submit shows only its own errors, then
     * presses the send button. Returns the fields in e-mail, name, subject and message order.
     */
    private static TextInputEditText[] fill(Activity contact, String... values) {
        int[] ids = {R.id.your_email, R.id.your_name, R.id.your_subject, R.id.your_message};
        TextInputEditText[] fields = new TextInputEditText[4];
        for (int i = 0; i < 4; i++) {
            fields[i] = contact.findViewById(ids[i]);
            fields[i].setError(null);
            fields[i].setText(values[i]);
        }
        contact.findViewById(R.id.post_message).performClick();
        return fields;
    }

    @Test
    public void imageLoadsIntoTheZoomViewAndPinchScalesIt() throws Exception {
        ImageViewActivity viewer = start(ImageViewActivity.class, "image_url", server.url() + "/images/x.png");
        PinchZoomImageView zoom = viewer.findViewById(R.id.pinchZoomImageView);
        // Picasso batches its results on a 200 ms timer of the paused clock
        waitFor(() -> { SystemClock.sleep(50); return zoom.getVisibility() == View.VISIBLE; });
        assertNotNull(zoom.getDrawable());
        // A pinch: the first finger goes down at x 100 and the second at 400, then the fingers
        // spread to 0 and 500 and then to -100 and 600. The span grows from 300 to 500 to 700.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // ACTION_POINTER_DOWN combined with pointer index 1 marks the second finger going down.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 400));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -100, 600));
        float[] m = new float[9];
        zoom.getImageMatrix().getValues(m);
        // m[0] is the x scale; the test expects 700 / 500 = 1.4, the span ratio of the last move
        // alone.
        assertEquals(700 / 500f, m[0], 0.01);

        // The .jpg URL is expected to fail, giving a toast that begins with Unable to load Image.
        start(ImageViewActivity.class, "image_url", server.url() + "/images/x.jpg");
        waitFor(() -> { SystemClock.sleep(50); return ShadowToast.getTextOfLatestToast() != null; });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to load Image: "));
    }

    /**
     * Builds a MotionEvent with one pointer per x value, with ids from 0 upward, all at y 100 and
     * time 0.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        assertEquals(SettingsActivity.class.getName(), link("/preferences").getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), link("/about").getComponent().getClassName());
        // A /post/7 path opens PostViewActivity with post_id P7. /category/4/Tech opens
        // MainActivity with the id and name as extras, and /recent uses the id -1.
        Intent post = link("/post/7");
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P7", post.getStringExtra("post_id"));
        Intent category = link("/category/4/Tech");
        assertEquals(MainActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("4", category.getStringExtra("intent_cat_id"));
        assertEquals("Tech", category.getStringExtra("intent_cat_name"));
        assertEquals("-1", link("/recent").getStringExtra("intent_cat_id"));
        // Unknown paths, and /post or /category without their parts, fall back to a plain
        // MainActivity with no category extra.
        for (String path : new String[] {"/home", "/nowhere", "/post", "/category"}) {
            Intent main = link(path);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertNull(main.getStringExtra("intent_cat_id"));
        }
        // When started with no link at all, the parser finishes and opens nothing.
        Activity bare = Robolectric.buildActivity(DeepLinkParser.class).setup().get();
        assertTrue(bare.isFinishing());
        assertNull(shadowOf(bare).getNextStartedActivity());
    }

    private static Intent link(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example" + path));
        Activity parser = Robolectric.buildActivity(DeepLinkParser.class, view).setup().get();
        assertTrue(parser.isFinishing());
        return shadowOf(parser).getNextStartedActivity();
    }

    @Test
    public void revealAnimatesToItsTargetAndConcealHides() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(host, null);
        host.setContentView(layout);
        // Starts from a zero-radius circle with the layout invisible.
        layout.setRevealInfo(new RevealInfo(0, 0, 0));
        layout.setVisibility(View.INVISIBLE);
        // Starting a reveal makes the layout visible at once; ending the animator leaves the
        // reveal info at the target, center 10, 20 and radius 100.
        Animator reveal = run(layout, 10, 20, 100);
        assertEquals(View.VISIBLE, layout.getVisibility());
        reveal.end();
        RevealInfo info = layout.getRevealInfo();
        assertEquals(10, info.centerX, 0);
        assertEquals(20, info.centerY, 0);
        assertEquals(100, info.radius, 0);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Animating to radius 0 conceals the layout, which ends invisible.
        run(layout, 10, 20, 0).end();
        assertEquals(0, layout.getRevealInfo().radius, 0);
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    private static Animator run(CircularRevealFrameLayout layout, float x, float y, float radius) {
        // Creates the animator for the given center and radius, adds the reveal listener and
        // starts it; callers end it to jump to the final state.
        Animator animator = RevealAnimations.createRevealAnimator(layout, x, y, radius);
        animator.addListener(RevealAnimations.createRevealListener(layout));
        animator.start();
        return animator;
    }
}
