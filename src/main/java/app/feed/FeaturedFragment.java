/*
 * Builds a home feed made of one featured section followed by one section per featured category,
 * and shows it in a RecyclerView through FeedAdapter. onCreateView sets up the list and calls
 * loadOrPrompt. That method loads when the network is up or a cached copy exists, and otherwise
 * shows a snackbar whose action repeats the check. Online, fetchFeed sends a GET, stores the raw
 * reply in the cache, then parses it; offline, it parses the cached copy instead. parseFeed and
 * parseCategory append to the shared sections list and notify the adapter. Tapping a section opens
 * PostGridFragment for its id and title.
 */
package app.feed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ActivityHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.blogpress.app.AppController;
import com.google.android.material.snackbar.Snackbar;
import com.saakumi.azam.R;

import app.adapter.FeedAdapter;

import app.source.ListSource;

import models.Bookmark;
import app.model.FeedSection;

import utils.AppUtils;
import utils.CacheHelper;
import app.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedFragment extends Fragment {

    private static final String TAG = FeaturedFragment.class.getSimpleName();

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The inflated root, kept so the snackbar has a view to anchor to.
     */
    View rootView;

    /**
     * Backs the adapter. It is created anew in each onCreateView and only ever appended to by the
     * parse methods.
     */
    private List<FeedSection> sections;
    private FeedAdapter adapter;

    /**
     * Used here only for isNetworkAvailable.
     */
    private CacheHelper connectivity;

    private void loadFeed() {
        fetchFeed();
    }

    private void loadOrPrompt() {
        // Either condition is enough, and fetchFeed decides which source to use. With no network
        // but a stored feed, it reads the cache.
        if (connectivity.isNetworkAvailable() || hasCachedFeed(getActivity())){
            loadFeed();
        } else {
            // The snackbar stays until its action is tapped, and the retry runs this same check,
            // showing a new snackbar if still offline.
            Snackbar.make(rootView, R.string.no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.recheck, this::onRetryClicked)
                    .show();
        }
    }

    private void fetchFeed() {
        // The network is checked again here, so the cache is read only when offline and an online
        // load always fetches.
        if (!connectivity.isNetworkAvailable()) {
            String feed = AppUtils.readString(getActivity(), "cache_featured_posts", "cache");
            // An empty stored string means nothing was cached, and then the list stays empty.
            if (!feed.isEmpty()) {
                try {
                    JSONObject response = new JSONObject(feed);
                    parseFeed(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Appending the current time makes each URL distinct, so a response cached by URL is
            // not reused.
            String feed_url = "https://news.example/blog/wp-json/bp4a-api/v2/featured/?t=" + System
                    .currentTimeMillis();
            Log.d(TAG, feed_url);
            JsonObjectRequest jsonobject_request = new JsonObjectRequest(Request.Method.GET, feed_url, null,
                    this::onFeedResponse, FeaturedFragment::onFeedError) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", AppUtils.getAuthorizationHeader());
                    return headers;
                }
            };

            // Volley delivers onFeedResponse or onFeedError on the main thread, so the parse code
            // can touch views and the adapter directly; onDestroyView cancels it by this tag.
            jsonobject_request.setTag(this);
            // The reply comes back through onFeedResponse on success or onFeedError on failure.
            AppController.getInstance().addToRequestQueue(jsonobject_request);
        }
    }

    private static Boolean hasCachedFeed(Context context){
        // Reads the same key and file that onFeedResponse writes, and counts any non-empty string
        // as a cached feed.
        String feed = AppUtils.readString(context, "cache_featured_posts", "cache");
        return !feed.isEmpty();
    }

    private void onRetryClicked(View view) {
        loadOrPrompt();
    }

    private void onFeedResponse(JSONObject response) {
        // The reply is cached before parsing, so a reply holding an "error" key is stored too and
        // is shown the same way when read offline.
        AppUtils.writeString(getActivity(), "cache_featured_posts", response.toString(), "cache");
        Log.d(TAG, response.toString());
        parseFeed(response);
    }

    private static void onFeedError(VolleyError error) {
        // Failures are only logged, so the user sees no message and the list keeps whatever it
        // held.
        Log.d(TAG, error.toString());
        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }

    /**
     * With an "error" key only the toast is shown. Otherwise the featured section is added first
     * and then the categories in array order, so the list order follows the reply.
     */
    private void parseFeed(JSONObject response) {
        try {
            if (response != null) {
                if (response.has("error")) {
                    String error = response.getString("error");

                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    Log.d(TAG, error);
                } else {
                    // Now we are going to parse the featured posts
                    if (!response.isNull("feed")) {

                        // Now we have the Featured Post Array
                        JSONArray _posts = response.getJSONArray("feed");

                        List<Bookmark> posts = new ArrayList<>();

                        for (int j = 0; j < _posts.length(); j++) {
                            // "image_big" and "url" may be null. Every other key is required, and
                            // a missing one throws, which ends the parse with the toast below
                            // while sections already added stay.
                            JSONObject story = (JSONObject) _posts.get(j);
                            Bookmark item = new Bookmark();
                            Integer id = story.getInt("id");
                            String name = story.getString("name");
                            String category = story.getString("category");
                            String showImage = null;
                            if (!story.isNull("image_big")) {
                                showImage = story.getString("image_big");
                            }
                            String timestamp = story.getString("timeStamp");
                            String author = story.getString("author");
                            String url = null;
                            if (!story.isNull("url")) {
                                url = story.getString("url");
                            }
                            Boolean isProtected = story.getBoolean("is_protected");
                            String postPassword = story.getString("post_password");

                            // Filling the post item
                            item.setId(id);
                            item.setTitle(name);
                            item.setCategory(category);
                            item.setImage(showImage);
                            item.setDate(timestamp);
                            item.setAuthor(author);
                            item.setUrl(url);
                            item.setProtected(isProtected);
                            item.setPassword(postPassword);

                            posts.add(item);
                        }

                        // The featured section gets id 0 and a true flag, unlike the category
                        // sections.
                        sections.add(new FeedSection(0, getString(R.string.featured), true, posts));
                        adapter.notifyDataSetChanged();
                    }

                    if (response.has("featured_categories")) {
                        Log.d(TAG, "Loading Featured Categories");

                        // Get Featured Categories
                        JSONArray featured_categories = response.getJSONArray("featured_categories");

                        if (featured_categories.length() > 0) {
                            for (int j = 0; j < featured_categories.length(); j++) {
                                JSONObject category = (JSONObject) featured_categories.get(j);
                                // parseCategory catches its own JSON errors, so one malformed
                                // category does not stop the ones after it.
                                parseCategory(category);
                            }
                        }
                    } else {
                        Log.d(TAG, "Error");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Featured: " + getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    private void parseCategory(JSONObject response) {
        try {
            if (response != null) {

                // Now we are going to parse the category posts
                if (response.isNull("feed")) {
                    Log.d(TAG, "No Feed");
                } else {
                    Log.d(TAG, "Parsing");

                    String name = response.getString("name");
                    Integer category_id = response.getInt("term_id");

                    List<Bookmark> posts = new ArrayList<>();

                    // Now we have the category's Post Array
                    JSONArray _posts = response.getJSONArray("feed");

                    for (int j = 0; j < _posts.length(); j++) {
                        JSONObject story = (JSONObject) _posts.get(j);
                        Bookmark item = new Bookmark();
                        Integer id = story.getInt("id");
                        String _name = story.getString("name");
                        String category = story.getString("category");

                        // Image key depends on the configured list style
                        String view_image_key = "";
                        // The image key follows the current list-style setting and is re-read for
                        // every post. "large" and "title-overlay" both use the big image.
                        switch (AppController.getInstance().getSettings().getListStyle()) {
                            case "large":
                            case "title-overlay":
                                view_image_key = "image_big";
                                break;
                            case "small":
                                view_image_key = "image";
                                break;
                        }

                        String showImage = null;
                        if (!story.isNull(view_image_key)) {
                            showImage = story.getString(view_image_key);
                        }
                        // Category items also need "profilePic" and "description", which featured
                        // items do not read, and they have no author.
                        String profilePic = story.getString("profilePic");
                        String timestamp = story.getString("timeStamp");
                        String description = story.getString("description");
                        String url = null;
                        if (!story.isNull("url")) {
                            url = story.getString("url");
                        }
                        Boolean isProtected = story.getBoolean("is_protected");
                        String postPassword = story.getString("post_password");

                        // Filling the post item
                        item.setId(id);
                        item.setTitle(_name);
                        item.setCategory(category);
                        item.setImage(showImage);
                        item.setProfilePic(profilePic);
                        item.setDate(timestamp);
                        item.setContent(description);
                        item.setUrl(url);
                        item.setProtected(isProtected);
                        item.setPassword(postPassword);

                        posts.add(item);
                    }

                    // The category's term_id becomes the section id, and the click handler later
                    // passes it to PostGridFragment.
                    sections.add(new FeedSection(category_id, name, false, posts));
                    // The adapter is notified once per section, so each section appears as soon as
                    // it is parsed.
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        AppUtils.setupActivity(getActivity());
        // The adapter receives this same list, so later appends by the parse methods show up
        // without passing it again.
        sections = new ArrayList<FeedSection>();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new FeedAdapter(getActivity(), sections, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position is used directly as an index into sections.
                FeedSection section = sections.get(position);
                // The action bar title is changed before the fragment replacement is committed.
                activity.getSupportActionBar().setTitle(section.getTitle());
                Fragment fragment = PostGridFragment.newInstance(ListSource.CATEGORY, String.valueOf(section.getId()), section.getTitle());
                // The replacement is not added to the back stack.
                getParentFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // connectivity must exist before loadOrPrompt, which calls isNetworkAvailable on it.
        connectivity = new CacheHelper(getActivity());

        // Loading starts only after the adapter and connectivity are ready, because the parse
        // methods notify the adapter.
        loadOrPrompt();

        // Set title bar
        activity.getSupportActionBar().setTitle(R.string.home);
        activity.getSupportActionBar().setSubtitle("");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the request tagged in fetchFeed, so its callbacks do not run against a destroyed
        // view.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Detached here, while attach and load run in onStart.
        ActivityHelper.detach();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is recorded under TAG on every resume.
        AppController.getInstance().getAnalyticsTracker().trackScreenView(getActivity(), TAG);
    }

    @Override
    public void onStart() {
        ActivityHelper.attach(getActivity());

        // Runs after attach and before super.onStart, using the same activity.
        ActivityHelper.load(getActivity(), "YOUR_UNIT_ID");
        super.onStart();
    }
}
