/*
 * Keeps bookmarked posts in one SQLite table. onCreate builds the table, and add writes a post's
 * fields, replacing any row with the same post_id. remove and isBookmarked match on post_id, and
 * getBookmarks returns every row, newest first.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import models.Bookmark;

/**
 * The bookmarks table. Column order matters: BookmarksFragment reads columns 1 to 7 by position.
 */
public class BookmarksDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "bookmarks";

    public BookmarksDatabase(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order: 0 is _id, 1 is post_id, then title, author, date, image, content and url
        // at positions 2 to 7.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE,"
                + " title TEXT, author TEXT, date TEXT, image TEXT, content TEXT, url TEXT,"
                + " is_protected TEXT, post_password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getBookmarks() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
    }

    public boolean isBookmarked(int postId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "post_id = ?",
                new String[]{String.valueOf(postId)}) > 0;
    }

    public void add(Bookmark post) {
        ContentValues values = new ContentValues();
        values.put("post_id", post.getId());
        values.put("title", post.getTitle());
        values.put("author", post.getAuthor());
        values.put("date", post.getDate());
        values.put("image", post.getImage());
        values.put("content", post.getContent());
        values.put("url", post.getUrl());
        // Protection is stored as the text "1" or "0" in a TEXT column.
        values.put("is_protected", post.isProtected() ? "1" : "0");
        values.put("post_password", post.getPassword());
        // Because post_id is UNIQUE, adding a post again deletes its old row and inserts a new one
        // with a higher _id, so it moves to the top of getBookmarks.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(int postId) {
        getWritableDatabase().delete(TABLE, "post_id = ?", new String[]{String.valueOf(postId)});
    }
}
