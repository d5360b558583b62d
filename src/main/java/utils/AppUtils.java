package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.text.HtmlCompat;

import com.app.blogpress.activities.PostViewActivity;

import models.Bookmark;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Helpers shared by the screens: request authorization, small preference files, dialogs, links
 * and the bookmarks table.
 */
public final class AppUtils {

    private static final String API_CREDENTIALS = "bp4a-app:bp4a-app";

    private AppUtils() {
    }

    /**
     * The Authorization header value every API request carries.
     */
    public static String getAuthorizationHeader() {
        return "Basic " + Base64.encodeToString(API_CREDENTIALS.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Lays the activity out in the direction of the device's language.
     */
    public static void setupActivity(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }

    /**
     * Stores a string in the preference file named by the last argument.
     */
    public static void writeString(Context context, String key, String value, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Reads a string from the preference file named by the last argument; "" when absent.
     */
    public static String readString(Context context, String key, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Turns HTML entities such as &amp;#8217; into text; null stays null.
     */
    public static String decodeHtml(String html) {
        return html == null ? null : fromHtml(html).toString();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static AppCompatDialog createProgressDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setView(new ProgressBar(context)).setCancelable(false).create();
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks for the post's password and starts the intent only when it matches.
     */
    public static void openProtectedPost(Context context, String password, Intent intent) {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context).setTitle("Protected post").setMessage("Enter the password to read this post.")
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (input.getText().toString().equals(password)) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Wrong password", Toast.LENGTH_LONG).show();
                    }
                }).show();
    }

    /** Opens the post, asking its password first when it is protected. */
    public static void openPost(Context context, Bookmark post) {
        Intent intent = new Intent(context, PostViewActivity.class);
        intent.putExtra("post_id", "P" + post.getId());
        intent.putExtra("post_title", post.getTitle());
        if (post.isProtected()) {
            openProtectedPost(context, post.getPassword(), intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static Cursor getBookmarksCursor(Context context) {
        return new BookmarksDatabase(context).getBookmarks();
    }
}
