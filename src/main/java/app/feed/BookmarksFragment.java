/*
 * Lists bookmarks stored in a local database and opens the chosen post on tap. onCreateView builds
 * the views and the bookmarks list shared with the adapter, then readBookmarksFromCursor fills
 * that list from the cursor row by row. The adapter is told about the new rows only through a
 * notification posted two seconds later on the main thread, while the loader is hidden at once.
 * Swipe-to-refresh clears the list and reads the cursor again; a tap starts PostViewActivity
 * directly, or through the protected-post path when the bookmark is marked protected.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.attrs.ActivityHelper;

import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

import adapters.BookmarkAdapter;

import models.Bookmark;

import utils.AppUtils;
import utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragment extends Fragment {

    private static final String TAG = BookmarksFragment.class.getSimpleName();
    /**
     * Activity captured in onCreateView; the cursor read and protected-post opening both use it,
     * so it must be set before loadBookmarks runs.
     */
    Context context;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private BookmarkAdapter adapter;
    private List<Bookmark> bookmarks;

    /**
     * Loads bookmarks from the local database.
     */
    private void loadBookmarks() {
        queryBookmarks();
    }

    /**
     * Refreshes the bookmark list by clearing and reloading data.
     */
    private void reloadBookmarks() {
        // Clearing first keeps rows from being added twice, since readBookmarksFromCursor only
        // appends to the list.
        bookmarks.clear();
        adapter.notifyDataSetChanged();
        loadBookmarks();
    }

    /**
     * Notifies the adapter that data has changed.
     */
    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Queries the database to fetch bookmarks.
     */
    private void queryBookmarks() {
        readBookmarksFromCursor();
    }

    /**
     * Reads bookmarks from a cursor and updates the adapter.
     */
    @SuppressLint("Range")
    private void readBookmarksFromCursor() {
        // Columns are read by position: 1 id, 2 title, 3 author, 4 date, 5 image, 6 content, 7
        // url; the protection flag and password are looked up by name, which is why the Range lint
        // warning is suppressed.
        Cursor cursor = AppUtils.getBookmarksCursor(context);

        // checking the cursor
        if (cursor.getCount() != 0) {

            cursor.moveToFirst();

            // loop through all rows and adding to list
            do {
                Bookmark bookmark = new Bookmark();
                bookmark.setId(cursor.getInt(1));
                bookmark.setTitle(cursor.getString(2));
                bookmark.setAuthor(cursor.getString(3));
                // A null image column stays null rather than being read as a string.
                bookmark.setImage(cursor.isNull(5) ? null : cursor.getString(5));
                bookmark.setCategories(null);
                bookmark.setUrl(cursor.getString(7));
                bookmark.setDate(cursor.getString(4));
                bookmark.setContent(cursor.getString(6));
                // Protected only when the stored text is exactly "1"; "0" or any other value gives
                // false.
                bookmark.setProtected(cursor.getString(cursor.getColumnIndex("is_protected")).equals("1"));
                bookmark.setPassword(cursor.getString(cursor.getColumnIndex("post_password")));
                bookmarks.add(bookmark);
            } while (cursor.moveToNext());
        }
        // The cursor is closed on both the empty and filled paths before the views are updated.
        cursor.close();

        // Rows are already in the list here, but the adapter learns of them only when the delayed
        // notification runs.
        showAfterDelay();

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * Delays the adapter notification.
     */
    private void showAfterDelay() {
        // Posts notifyAdapter to the main thread after 2000 ms, so a read finishing at t=0 shows
        // its rows at about t=2 s while the loader is already hidden.
        new Handler(Looper.getMainLooper()).postDelayed(this::notifyAdapter, 2000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Exceptions from ActivityHelper.init are ignored here and again in onCreateView, so
        // fragment creation goes on if it fails.
        try {
            ActivityHelper.init(getActivity());
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Initializes the layout, sets up the RecyclerView, and handles bookmark loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        context = getActivity();
        AppUtils.setupActivity(getActivity());
        try {
            ActivityHelper.init(getActivity());
        } catch (Exception ignored) {
        }
        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.pbLoader);
        progressBar.setVisibility(View.VISIBLE);
        // These views are only looked up to be hidden; nothing else in this screen shows them.
        TextView noInternetView = view.findViewById(R.id.pbNoInternet);
        noInternetView.setVisibility(View.GONE);
        TextView noResultView = view.findViewById(R.id.pbNoResult);
        noResultView.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        bookmarks = new ArrayList<>();
        adapter = new BookmarkAdapter(getActivity(), bookmarks, R.layout.listview_item);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Loading runs before the refresh and click listeners are attached; it needs only the
        // context, views and adapter set above.
        loadBookmarks();

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // The spinner stops right after reloading because the read is synchronous; the rows still
        // appear only after the two-second delay.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            reloadBookmarks();
            swipeRefreshLayout.setRefreshing(false);
        });

        RecyclerItemClickListener.ClickListener clickListener = new RecyclerItemClickListener.ClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                Bookmark bookmark = bookmarks.get(position);

                // Disabled bookmarks ignore taps.
                if (!bookmark.isDisabled()) {

                    Intent intent = new Intent(getActivity(), PostViewActivity.class);
                    // The id is sent with a "P" prefix, so bookmark 42 becomes "P42".
                    intent.putExtra("post_id", "P" + bookmark.getId());
                    intent.putExtra("post_title", bookmark.getTitle());

                    // Protected bookmarks pass their stored password and the prepared intent to
                    // AppUtils.openProtectedPost instead of starting the activity here.
                    if (bookmark.isProtected())
                        AppUtils.openProtectedPost(context, bookmark.getPassword(), intent);
                    else
                        startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), clickListener));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // tracking current screen/activity name
        AppController.getInstance().getAnalyticsTracker().trackScreenView(getActivity(), TAG);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The title is set only when the fragment has an activity and that activity has an action
        // bar.
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.my_bookmark);
        }
    }

}
