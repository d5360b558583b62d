/*
 * Shows a list of authors fetched from a JSON API in a RecyclerView and opens an author's post
 * grid on tap. onCreateView builds the views, the shared authors list and its adapter, then calls
 * checkConnectionAndLoad. That method either shows the no-internet view or queues a Volley GET
 * through fetchAuthors. The request reports back to onAuthorsResponse or onAuthorsError, and a
 * non-empty feed goes to parseAuthors, which appends to the list the adapter renders and switches
 * the visible view. Swipe-to-refresh empties that list and repeats the load, so the list, adapter
 * and status views must exist before any load starts.
 */
package app.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.saakumi.azam.R;

import adapters.AuthorAdapter;

import config.AppSettings;

import app.source.ListSource;

import models.Author;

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

public class AuthorsFragment extends Fragment {

    private static final String TAG = AuthorsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noInternetView;
    private TextView noResultView;
    private AuthorAdapter adapter;
    /**
     * Backing list handed to the adapter in onCreateView; parseAuthors appends to it and
     * refreshAuthors clears it, each followed by notifyDataSetChanged so the adapter sees the
     * change.
     */
    private List<Author> authors;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Checks for internet connection and loads authors if connected.
     */
    private void checkConnectionAndLoad() {
        // Network availability decides the path: when offline no request is queued, and both
        // spinners are stopped so only the no-internet message shows.
        if (new CacheHelper(getActivity()).isNetworkAvailable())
            fetchAuthors();
        else {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the successful JSON response from the author API.
     *
     * @param response The JSONObject response from the API.
     */
    private void onAuthorsResponse(JSONObject response) {

        if (response != null) {
            try {
                // An "error" key takes precedence over any feed: its text is shown as a toast and
                // nothing is parsed.
                if (response.has("error")) {
                    String error = response.getString("error");
                    Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                } else {
                    // A "feed" key that is missing or holds JSON null counts as no results, since
                    // isNull is true in both cases, so parseAuthors runs only when the key holds a
                    // value.
                    if (response.isNull("feed")) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    } else
                        parseAuthors(response);

                    // Stops the pull-to-refresh spinner whether the feed was parsed or found
                    // empty.
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.unknown_error),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // A null response object is treated the same as an empty feed.
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles errors that occur during the JSON API call.
     *
     * @param error The VolleyError that occurred.
     */
    private void onAuthorsError(VolleyError error) {

        // Both spinners stop first so they end whichever branch the error message takes.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        String contentType = "";

        NetworkResponse response = error.networkResponse;

        // Content-Type is read only when the error carries a response with headers; otherwise
        // contentType stays empty and the JSON branch below is skipped.
        if (response != null && response.headers.size() > 0)
            if (response.headers.containsKey("Content-Type"))
                contentType = response.headers.get("Content-Type");

        // A JSON error body is expected to hold "code" and "message", so
        // {"code":"x","message":"y"} is shown as "x: y"; if either key is missing the
        // JSONException is only printed and no toast appears.
        if (response != null && response.data != null && contentType.contains("application/json")) {

            String jsonError = new String(response.data);

            Log.d(TAG, jsonError);

            try {
                JSONObject json = new JSONObject(jsonError);
                Toast.makeText(getContext(), json.getString("code") + ": " + json.getString("message"),
                        Toast.LENGTH_LONG).show();
            } catch (JSONException je) {
                je.printStackTrace();
            }

        } else {

            // Non-JSON errors that still carry a response show the HTTP status and the Volley
            // message; with no response at all the generic server-unavailable text is shown.
            if (response != null) {
                Toast.makeText(getContext(), "Status Code: " + error.networkResponse.statusCode
                        + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getContext(), getString(R.string.server_unavailable),
                        Toast.LENGTH_LONG).show();

        }

        VolleyLog.d(TAG, "Error: " + error.getMessage());

    }

    /**
     * Refreshes the author list by clearing and reloading the data.
     */
    private void refreshAuthors() {
        // Clearing and notifying before reloading empties the visible list at once; new rows
        // arrive only when a later response is parsed.
        authors.clear();
        adapter.notifyDataSetChanged();
        checkConnectionAndLoad();
    }

    /**
     * Fetches authors via a GET request using Volley.
     */
    private void fetchAuthors() {

        final String url = "https://blog.example/wp-json/bp4a-api/v2/authors/";

        // Success and failure are routed to onAuthorsResponse and onAuthorsError; the null body
        // makes this a plain GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, this::onAuthorsResponse, this::onAuthorsError) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Headers are built each time Volley asks for them, so the Authorization
                        // value is fetched from AppUtils per request.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", AppUtils.getAuthorizationHeader());
                        return headers;
                    }
                };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Parses the authors' JSON response and adds them to the list.
     *
     * @param response The JSONObject response containing author data.
     */
    private void parseAuthors(JSONObject response) {

        try {

            JSONArray array = response.getJSONArray("feed");

            // Each element needs ID, author, num_of_posts, description and register_since; a
            // missing key throws JSONException, which ends the loop, keeps the authors added so
            // far and skips the notify and view changes below.
            for (int i = 0; i < array.length(); i++) {

                JSONObject bpAuthor = (JSONObject) array.get(i);
                Author author = new Author();
                String avatar = null;

                author.setId(bpAuthor.getInt("ID"));
                author.setName(bpAuthor.getString("author"));
                author.setNumOfPosts(bpAuthor.getString("num_of_posts"));
                author.setDescription(bpAuthor.getString("description"));
                author.setRegisterSince(bpAuthor.getString("register_since"));

                // The avatar is optional: a missing or null value leaves it null on the Author.
                if (!bpAuthor.isNull("avatar"))
                    avatar = bpAuthor.getString("avatar");

                author.setAvatar(avatar);

                authors.add(author);

            }

            // Runs once after all rows are added, then swaps the loader and status views for the
            // list.
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            noInternetView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout for this fragment, initializes views, sets up RecyclerView, and handles data loading.
     *
     * @param inflater           The LayoutInflater object to inflate views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     * @return The root view of the fragment's layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_authors, container, false);
        AppUtils.setupActivity(getActivity());

        recyclerView = view.findViewById(R.id.list_view);
        // The list starts hidden behind the loader; the load and response handlers decide which of
        // the list, no-internet or no-result view ends up visible.
        recyclerView.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.pbLoader);
        progressBar.setVisibility(View.VISIBLE);
        noInternetView = view.findViewById(R.id.pbNoInternet);
        noInternetView.setVisibility(View.GONE);
        noResultView = view.findViewById(R.id.pbNoResult);
        noResultView.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        authors = new ArrayList<>();
        // The adapter holds this same list instance, so later changes only need
        // notifyDataSetChanged.
        adapter = new AuthorAdapter(getActivity(), authors);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout is applied only when the setting is TRUE; otherwise items run top to
        // bottom.
        if (AppSettings.reverseLayout == Boolean.TRUE) {
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshAuthors);

        RecyclerItemClickListener.ClickListener clickListener = new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position indexes the shared authors list, which is the list the adapter renders.
                Author author = authors.get(position);

                // The author's id as a string and the name go to the post grid with the AUTHOR
                // source; adding the transaction to the back stack lets Back return to this list.
                Fragment fragment = PostGridFragment.newInstance(ListSource.AUTHOR, author.getId().toString(), author.getName());
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(null)
                        .commit();

                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(author.getName() + "'s posts");

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), clickListener));

        // Loading starts only after every view and listener above exists, since the handlers touch
        // them.
        checkConnectionAndLoad();

        return view;
    }

    @Override
    public void onResume() {
        // Screen tracking and the action-bar title are redone on each resume, so coming back to
        // this screen sets the title again.
        super.onResume();
        // tracking current screen/activity name
        AppController.getInstance().getAnalyticsTracker().trackScreenView(getActivity(), TAG);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.action_authors);
    }

}
