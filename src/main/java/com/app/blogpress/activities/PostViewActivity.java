/*
 * Extends the PagesActivity post screen with comments and a bookmark toggle. onCreate attaches or
 * reuses the CommentFragment and passes it the post id. showPost lets the parent render the JSON
 * first, opens comments when comment_status is "open", copies the JSON into a Bookmark and
 * rebuilds the menu. The bookmark item stays hidden until that Bookmark exists; a tap on it adds
 * or removes the post in BookmarksDatabase and retitles the item.
 */
package com.app.blogpress.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.saakumi.azam.R;

import org.json.JSONObject;

import app.feed.CommentFragment;
import models.Bookmark;
import utils.BookmarksDatabase;

/**
 * A post: its title and content as PagesActivity shows them, its comment form, and a bookmark
 * action that adds the post to the bookmarks or removes it.
 */
public class PostViewActivity extends PagesActivity {

    private CommentFragment comments;
    private BookmarksDatabase bookmarks;
    private Bookmark post;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarks = new BookmarksDatabase(this);

        // After recreation the fragment manager already holds the comment fragment, so it is
        // looked up first; adding another would stack two.
        comments = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.comments);
        if (comments == null) {
            comments = new CommentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.comments, comments).commit();
        }
        comments.postId = getIntent().getStringExtra("post_id");
        // Comments stay closed until showPost reads the post's comment_status.
        comments.commentsOpen = false;
    }

    @Override
    protected void showPost(JSONObject json) {
        super.showPost(json);
        comments.commentsOpen = "open".equals(json.optString("comment_status"));

        post = new Bookmark();
        post.setId(json.optInt("id"));
        post.setTitle(json.optString("name"));
        post.setAuthor(json.optString("author"));
        post.setDate(json.optString("timeStamp"));
        // isNull is checked so that a JSON null becomes a Java null rather than a string from
        // optString.
        post.setImage(json.isNull("image") ? null : json.optString("image"));
        post.setContent(json.optString("description"));
        post.setUrl(json.isNull("url") ? null : json.optString("url"));
        post.setProtected(json.optBoolean("is_protected"));
        post.setPassword(json.optString("post_password"));
        // Rebuilding the menu runs onCreateOptionsMenu again, so the bookmark item appears with
        // its current title.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post, menu);
        this.menu = menu;
        updateBookmarkItem();
        return true;
    }

    /**
     * Uses the menu field, which onCreateOptionsMenu sets before calling this.
     */
    private void updateBookmarkItem() {
        MenuItem item = menu.findItem(R.id.action_bookmark);
        item.setVisible(post != null);
        item.setTitle(post != null && bookmarks.isBookmarked(post.getId()) ? R.string.remove_bookmark : R.string.action_bookmark);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_bookmark) {
            return super.onOptionsItemSelected(item);
        }
        if (bookmarks.isBookmarked(post.getId())) {
            bookmarks.remove(post.getId());
        } else {
            bookmarks.add(post);
        }
        updateBookmarkItem();
        return true;
    }
}
