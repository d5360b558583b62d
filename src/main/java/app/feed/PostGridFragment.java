/*
 * Shows a paged, endlessly scrolling list of blog posts read as JSON from a REST endpoint, for the
 * list source given in the fragment's arguments (recent, author, taxonomy, tag, category or
 * search). onCreateView builds the list and calls initLoad, which loads page 1. loadPage either
 * queues a Volley GET whose result goes to onResponse or onErrorResponse, or, when offline,
 * replays the body cached under the same URL. parsePosts appends rows to the shared posts list
 * that backs the adapter. The scroll listener, the loaders and pull-to-refresh share the
 * isLoading, currentPage and totalPages fields, and the next page is asked for only while
 * isLoading is false.
 */
package app.feed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.blogpress.app.AppController;
import com.google.android.material.snackbar.Snackbar;
import com.saakumi.azam.R;

import app.attrs.ActivityHelper;

import adapters.BookmarkAdapter;

import app.source.ListSource;

import models.Bookmark;
import models.CategoryItem;

import utils.AppUtils;
import utils.CacheHelper;
import utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostGridFragment extends Fragment {

    /**
     * Used as the log tag and also as the screen name sent to the analytics tracker in onResume.
     */
    private static final String TAG = PostGridFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private BookmarkAdapter adapter;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Backing list of the adapter: real posts mixed with synthetic rows (one category row,
     * page-break rows, ad rows). Click positions index straight into it, so every row added here
     * must also be a row in the adapter.
     */
    private List<Bookmark> posts;
    Context context;
    private CacheHelper cacheHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true so the scroll listener cannot trigger before the first load. loadPage sets it
     * true, and handling a response, an error or a cached body clears it.
     */
    private boolean isLoading = true;
    /**
     * currentPage is the last page requested, 1-based; onCreateView sets it to 1 before the first
     * load. totalPages comes from the server's total_pages.
     */
    private int currentPage = 0, totalPages;
    private LinearLayout noResultView;
    private ListSource pageType;

    /**
     * categoryId is read as an author id, taxonomy id, tag id, category id or raw search text
     * depending on pageType. requestUrl is the last URL without its timestamp, used as the cache
     * key.
     */
    private String categoryId, categoryName, requestUrl;
    /**
     * Makes sure the subcategory row is added at most once between refreshes, even though every
     * page response may carry categories.
     */
    private boolean categoriesLoaded = false;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Counts post rows parsed since the last refresh, across all pages, to place an ad row after
     * every hundredth post.
     */
    private int counter = 0;

    public PostGridFragment() {
    }

    /**
     * Both the first load and pull-to-refresh start here, always at page 1, and a fresh
     * CacheHelper is made each time.
     */
    private void initLoad() {

        cacheHelper = new CacheHelper(getActivity());
        loadPage(1);
    }

    /**
     * Exceptions are swallowed because the first load in onCreateView runs before refreshLayout is
     * assigned. The offline branch of loadPage calls this then and would otherwise throw.
     */
    private void showRefreshing(Boolean status) {
        try {
            refreshLayout.setRefreshing(status);
        } catch (Exception ignored) {
        }
    }

    private void onResponse(JSONObject response) {
        showRefreshing(false);

        // A null body hides the list and shows the empty view without touching the cache.
        if (response == null) {
            recyclerView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        isLoading = false;

        try {
            // A server-reported error is shown as a toast; nothing is cached or parsed for it.
            if (response.has("error")) {
                String errorMessage = response.getString("error");
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            if (response.isNull("feed")) {
                recyclerView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
                return;
            }

            // The raw body is stored under requestUrl before parsing, so the offline branch of
            // loadPage can later replay exactly this page.
            AppUtils.writeString(getActivity(), requestUrl, response.toString(), "cache");
            parsePosts(response);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    private void onErrorResponse(VolleyError error) {
        // Like the offline branch of loadPage: the failed page is asked for again on the next scroll.
        showRefreshing(false);
        isLoading = false;
        // Stepping back keeps currentPage on the last page that loaded, so reaching the bottom
        // again asks for the failed page number. Page 1 is left alone because loads of page 1 come
        // from initLoad, not from this counter.
        if (currentPage > 1) {
            currentPage--;
        }
        String contentType = "";

        // contentType stays empty when there are no headers or the key is not spelled exactly
        // "Content-Type". The JSON branch then fails and the status-code branch is used.
        if (error.networkResponse != null && error.networkResponse.headers.size() > 0) {
            if (error.networkResponse.headers.containsKey("Content-Type")) {
                contentType = error.networkResponse.headers.get("Content-Type");
            }
        }

        NetworkResponse response = error.networkResponse;
        // A JSON error body must have code and message fields; if either is missing, the
        // JSONException is only printed and no toast appears.
        if (response != null && response.data != null && contentType.contains("application/json")) {
            // Parse the error to a string
            String jsonError = new String(response.data);
            Log.d(TAG, jsonError);
            try {
                JSONObject obj = new JSONObject(jsonError);
                Toast.makeText(getActivity(), obj.getString("code") + ": " + obj.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error.networkResponse != null) {
            Toast.makeText(getActivity(), "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
        }
        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }

    /**
     * Empties the list and notifies first so the old rows vanish at once. The paging state, the
     * category flag and the ad counter are then reset before page 1 is loaded again. totalPages is
     * set to 1 so scrolling cannot ask for more until the new total arrives.
     */
    private void onRefresh() {
        posts.clear();
        adapter.notifyDataSetChanged();
        totalPages = 1;
        currentPage = 1;
        categoriesLoaded = false;
        counter = 0;
        initLoad();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Fills the placeholders of the path for the chosen source. For example, CATEGORY with
     * categoryId "12" and page 3 gives the base path plus "category/12/3". If no source matches,
     * the bare base path is used.
     */
    private void loadPage(int page) {
        isLoading = true;
        String url = "https://blog.example/site/wp-json/bp4a-api/v2/";
        if (pageType == ListSource.RECENT) {
            url = url + "latest/_PAGE_NO_";
            url = url.replace("_PAGE_NO_", page + "");
            AppController.getInstance().getAnalyticsTracker().trackEvent("Recent View", getString(R.string.recently_added), "");


        } else if (pageType == ListSource.AUTHOR) {
            url = url + "author/_AUTHOR_ID_/_PAGE_NO_";
            url = url.replace("_AUTHOR_ID_", categoryId);
            url = url.replace("_PAGE_NO_", page + "");
            AppController.getInstance().getAnalyticsTracker().trackEvent("Author View", categoryName, categoryId);
        } else if (pageType == ListSource.TAXONOMY) {
            url = url + "taxonomy/_TAX_ID_/_PAGE_NO_";
            url = url.replace("_TAX_ID_", categoryId);
            url = url.replace("_PAGE_NO_", page + "");
            AppController.getInstance().getAnalyticsTracker().trackEvent("Taxonomy View", categoryName, categoryId);
        } else if (pageType == ListSource.POST_TAG) {
            url = url + "post_tag/_TAG_ID_/_PAGE_NO_";
            url = url.replace("_TAG_ID_", categoryId);
            url = url.replace("_PAGE_NO_", page + "");
            AppController.getInstance().getAnalyticsTracker().trackEvent("Tag View", categoryName, "View");
        } else if (pageType == ListSource.CATEGORY) {
            url = url + "category/_CAT_ID_/_PAGE_NO_";
            url = url.replace("_CAT_ID_", categoryId);
            url = url.replace("_PAGE_NO_", page + "");
            AppController.getInstance().getAnalyticsTracker().trackEvent("Category View", categoryName, "View");
        } else if (pageType == ListSource.SEARCH) {
            url = url + "search/_QUERY_/_PAGE_NO_";
            // Only the search text is encoded, so a query such as "a b" becomes "a%20b" in the
            // path; the ids of the other sources go in as given. Search sends no analytics event.
            url = url.replace("_QUERY_", Uri.encode(categoryId));
            url = url.replace("_PAGE_NO_", page + "");
        }

        requestUrl = url;
        // The millisecond timestamp makes each request URL distinct, while requestUrl, taken just
        // before, stays the same for a given page and serves as the cache key.
        url = url + "?t=" + System.currentTimeMillis();
        Log.d(TAG, url);

        // Offline, nothing is sent: the cached body for this page is parsed if present. Otherwise
        // a retry snackbar is shown, and the branch returns either way.
        if (!cacheHelper.isNetworkAvailable()) {

            String cacheData = AppUtils.readString(getActivity(), requestUrl, "cache");
            if (cacheData.isEmpty()) {
                if (page > 1) {
                    // Same step-back as onErrorResponse, but keyed on the requested page rather
                    // than currentPage, so the next scroll or a retry asks for this page again.
                    currentPage--;
                }
                showRefreshing(false);
                showNoInternetSnackbar(page);
            } else {
                showRefreshing(false);
                try {
                    isLoading = false;
                    JSONObject obj = new JSONObject(cacheData);
                    parsePosts(obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // The response and error lambdas run on the main thread, where Volley delivers results, so
        // they may touch views directly. The overridden headers send JSON content type and the
        // app's authorization value.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> onResponse(response), error -> onErrorResponse(error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", AppUtils.getAuthorizationHeader());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Packs the source, id and display name into the arguments bundle under the keys onCreateView
     * reads back.
     */
    public static PostGridFragment newInstance(ListSource pageType, String catId, String categoryName) {
        PostGridFragment fragment = new PostGridFragment();
        Bundle b = new Bundle();
        b.putSerializable("pageType", pageType);
        b.putString("categoryId", catId);
        b.putString("categoryName", categoryName);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Shows a retry snackbar when offline and no cached data exists
     */
    private void showNoInternetSnackbar(final int page) {
        // The indefinite snackbar stays until its action is tapped; the retry keeps the page
        // number that failed.
        Snackbar.make(coordinatorLayout, R.string.no_internet, Snackbar.LENGTH_INDEFINITE).setAction(R.string.recheck, view -> onRetryClicked(page, view)
        ).show();
    }

    /**
     * currentPage is set back to the retried page because the offline branch had stepped it down.
     */
    private void onRetryClicked(int page, View view) {
        currentPage = page;
        loadPage(page);
    }

    /**
     * total_pages and feed are required. Any JSONException stops parsing at that point, but rows
     * already added stay, and the adapter is still refreshed and the list shown.
     */
    private void parsePosts(JSONObject response) {

        try {
            totalPages = response.getInt("total_pages");
            Log.d(TAG, "No Of Pages: " + totalPages);
            JSONArray feeds = response.getJSONArray("feed");

            List<CategoryItem> categoryItems;
            // categoriesLoaded is set even when the array is empty, so later pages skip this check
            // until a refresh. Category ids arrive as numbers and are stored as strings.
            if (response.has("categories") && !categoriesLoaded) {
                categoriesLoaded = true;
                JSONArray categoryArray = response.getJSONArray("categories");
                if (categoryArray.length() > 0) {
                    Log.d(TAG, "SubCategories has " + categoryArray.length());
                    categoryItems = new ArrayList<>();
                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject feedObj = (JSONObject) categoryArray.get(j);
                        CategoryItem item = new CategoryItem();
                        item.setId(String.valueOf(feedObj.getInt("id")));
                        item.setTitle(feedObj.getString("name"));
                        item.setType("category");
                        categoryItems.add(item);
                    }
                    Bookmark bookmark = new Bookmark();
                    bookmark.setCategoryRow(true);
                    bookmark.setCategories(categoryItems);
                    posts.add(bookmark);
                }
            }

            // Pages after the first get a divider row labelled with currentPage; for example, page
            // 2 adds "Page 2" before its posts. An empty page adds no divider.
            if (feeds.length() > 0 && currentPage > 1) {
                Bookmark bookmark = new Bookmark();
                bookmark.setPageBreak(true);
                bookmark.setPageTitle("Page " + currentPage);
                posts.add(bookmark);
            }

            for (int i = 0; i < feeds.length(); i++) {
                JSONObject feedObj = (JSONObject) feeds.get(i);
                counter++;
                Bookmark item = new Bookmark();
                item.setId(feedObj.getInt("id"));
                item.setTitle(feedObj.getString("name"));
                item.setCategory(feedObj.getString("category"));
                item.setAuthor(feedObj.getString("author"));

                // The list style decides the image field: "small" reads image, "large" and
                // "title-overlay" read image_big, and any other style leaves the image null.
                String type = AppController.getInstance().getSettings().getListStyle();
                String image = null;
                switch (type) {
                    case "small":
                        if (!feedObj.isNull("image"))
                            image = feedObj.getString("image");
                        break;
                    case "large":
                    case "title-overlay":
                        if (!feedObj.isNull("image_big"))
                            image = feedObj.getString("image_big");
                }
                item.setImage(image);
                item.setProfilePic(feedObj.getString("profilePic"));
                item.setDate(feedObj.getString("timeStamp"));
                item.setContent(feedObj.getString("description"));
                String postUrl = null;
                if (!feedObj.isNull("url")) {
                    postUrl = feedObj.getString("url");
                }
                item.setUrl(postUrl);
                item.setProtected(feedObj.getBoolean("is_protected"));
                item.setPassword(feedObj.getString("post_password"));

                // add the post to the list
                posts.add(item);
                try {
                    // counter is not reset per page, so ads keep their spacing across pages. For
                    // example, with 40 posts per page, the first ad row lands after the 20th post
                    // of page 3 (40 + 40 + 20 = 100).
                    if (counter % 100 == 0) {
                        Log.d("AdView", "Counter = " + counter);
                        Bookmark adMob = new Bookmark();
                        adMob.setAd(true);
                        posts.add(adMob);
                    }
                } catch (NumberFormatException ignored) {

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is notified now, and once more two seconds later by scheduleAdRefresh.
        refreshAdapter();
        scheduleAdRefresh();

        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts one further full adapter refresh to the main thread 2000 ms after a parse; each parse
     * schedules its own.
     */
    private void scheduleAdRefresh() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshAdapter(), 2000);
    }

    /**
     * The activity helper is applied before super.onCreate, with any failure ignored; onCreateView
     * applies it again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            ActivityHelper.apply(getActivity());
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list stays hidden until the first parse makes it visible. Paging state is reset and
        // the adapter is bound to posts before the arguments are read, and the arguments are read
        // before initLoad because loadPage needs pageType and categoryId.
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        coordinatorLayout = view.findViewById(R.id.lv);
        context = getActivity();
        try {
            ActivityHelper.apply(getActivity());
        } catch (Exception ignored) {
        }
        AppUtils.setupActivity(getActivity());

        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setVisibility(View.GONE);

        noResultView = view.findViewById(R.id.no_result);
        noResultView.setVisibility(View.GONE);
        totalPages = 1;
        currentPage = 1;
        categoriesLoaded = false;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        posts = new ArrayList<>();
        adapter = new BookmarkAdapter(getActivity(), posts);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        pageType = (ListSource) getArguments().getSerializable("pageType");
        // A missing source falls back to the recent-posts list.
        if (pageType == null) {
            pageType = ListSource.RECENT;
        }

        if (getArguments().getString("categoryId") != null) {
            categoryId = getArguments().getString("categoryId");
        } else {
            categoryId = null;
        }

        if (getArguments().getString("categoryName") != null) {
            categoryName = getArguments().getString("categoryName");
        } else {
            categoryName = null;
        }

        initLoad();

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(() -> onRefresh()
        );
        RecyclerItemClickListener.ClickListener listener = new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View v, int i) {
                // Position i indexes posts directly; divider, ad and category rows only log, and
                // only real posts are opened.
                Bookmark post = posts.get(i);
                if (post.isPageBreak() || post.isAd() || post.isCategoryRow()) {
                    Log.d(TAG, "AdClicked");
                } else {
                    AppUtils.openPost(context, post);
                }
            }

            @Override
            public void onItemLongClick(View v, int i) {

            }
        };
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), listener));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // n is the index of the last row, so a list of 25 rows gives 24, and equality with
                // the last visible position means the bottom has been reached. currentPage is
                // raised before loading so parsePosts labels the divider with the new page.
                int n = layoutManager.getItemCount() - 1;
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && lastVisible == n) {
                    Log.d(TAG, currentPage +"<"+totalPages);
                    if (currentPage < totalPages) {
                        currentPage += 1;
                        showRefreshing(true);
                        loadPage(currentPage);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // analytics
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The action bar title becomes categoryName, which may be null when none was passed, and
        // the subtitle is cleared.
        AppController.getInstance().getAnalyticsTracker().trackScreenView(getActivity(), TAG);
        activity.getSupportActionBar().setTitle(categoryName);
        activity.getSupportActionBar().setSubtitle("");
    }

}
