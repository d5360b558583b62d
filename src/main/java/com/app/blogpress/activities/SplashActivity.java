/*
 * Splash screen that shows the app version and then routes startup by network state. When
 * CacheHelper reports a network, it fetches categories with Volley and saves categories, featured
 * categories, custom menu and menu mode in the preference manager. It then opens the next screen
 * and finishes. Offline, it continues after two seconds only if categories were saved earlier;
 * otherwise it shows an exit or re-check dialog. The delayed step is posted on a main-looper
 * handler that onDestroy clears.
 */
package com.app.blogpress.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.blogpress.app.AppController;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.saakumi.azam.R;

import models.CategoryItem;

import utils.CacheHelper;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised for an activity acting as its own splash screen.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    CacheHelper connectionChecker;
    Boolean connected = false;
    /**
     * Bound to the main looper, so the delayed proceed() runs on the UI thread and can start
     * activities.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppUtils.setupActivity(this);

        // The returned instance is discarded; the call only makes sure the analytics instance
        // exists.
        FirebaseAnalytics.getInstance(this);

        AppController.getInstance().getAnalyticsTracker().trackScreenView(this, TAG);

        TextView version = findViewById(R.id.AppVersion);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Fills the version string's format placeholder with versionName; if the lookup
            // throws, the layout's own text stays.
            version.setText(String.format(getString(R.string.version), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException ignored) {}

        checkConnection();
    }

    protected void openNextScreen() {
        Intent intent;

        // IntroScreen is opened when the preference manager reports a first launch, otherwise
        // MainActivity.
        if (AppController.getInstance().getPrefManager().isFirstLaunch()) {
            intent = new Intent(this, IntroScreen.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        this.startActivity(intent);
    }
    
    public void checkConnection() {
        connectionChecker = new CacheHelper(getApplicationContext());
        // Re-evaluated on every call, including each re-check from the error dialog.
        connected = connectionChecker.isNetworkAvailable();

        if (connected) {
            loadCategories();

        } else {

            // A non-null list means an earlier online start saved categories through
            // onCategoriesLoaded.
            if (AppController.getInstance().getPrefManager().getCategories() != null) {

                // offline with stored data: keep the splash up for 2 seconds, then continue
                handler.postDelayed(this::proceed, 2000);

            } else {

                // Neither dialog button opens the next screen directly; Re-check runs this method
                // again.
                showErrorDialog(SplashActivity.this, getString(R.string.no_internet), getString(R.string.no_internet_message));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left within the 2 seconds opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opening the next screen before finish() keeps the transition in a single step from the
     * splash.
     */
    private void proceed() {
        openNextScreen();
        finish();
    }

    public void loadCategories() {
        // The current time in milliseconds makes every URL distinct, so no earlier response is
        // reused for it; caching is also switched off below.
        String url = "https://blogsite.example/site/wp-json/bp4a-api/v2/categories/?t=" + System.currentTimeMillis();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                this::onCategoriesLoaded,
                this::onRequestError) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", AppUtils.getAuthorizationHeader());
                return params;
            }
        };

        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void onCategoriesLoaded(JSONObject response) {
        List<CategoryItem> listData = new ArrayList<>();
        List<CategoryItem> listFeaturedData = new ArrayList<>();
        List<CategoryItem> listMenuItems = new ArrayList<>();

        try {
            if (response.has("error")) {
                String error = response.getString("error");
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            } else {

                JSONArray categories = response.getJSONArray("categories");

                // looping through all child nodes of data array
                for (int i = 0; i < categories.length(); i++) {
                    // Each element must be a JSON object with string-readable term_id and name, or
                    // getString throws JSONException.
                    JSONObject objData = (JSONObject) categories.get(i);

                    String id = objData.getString("term_id");
                    String name = objData.getString("name");

                    CategoryItem item = new CategoryItem();
                    item.setId(id);
                    item.setTitle(name);
                    item.setType("category");

                    listData.add(item);
                }

                // Saved before the optional lists are parsed, so a later JSONException still
                // leaves these categories stored.
                AppController.getInstance().getPrefManager().setCategories(listData);

                // featured categories
                if (!response.isNull("featured_categories")) {
                    JSONArray featuredCategories = response.getJSONArray("featured_categories");

                    for (int i = 0; i < featuredCategories.length(); i++) {
                        JSONObject objData = (JSONObject) featuredCategories.get(i);

                        String id = objData.getString("term_id");
                        String name = objData.getString("name");

                        CategoryItem item = new CategoryItem();
                        item.setId(id);
                        item.setTitle(name);
                        item.setType("category");

                        listFeaturedData.add(item);
                    }
                }

                AppController.getInstance().getPrefManager().setFeaturedCategories(listFeaturedData);

                // menu items
                if (!response.isNull("custom_menu")) {
                    JSONArray menuItems = response.getJSONArray("custom_menu");

                    for (int i = 0; i < menuItems.length(); i++) {
                        JSONObject objData = (JSONObject) menuItems.get(i);

                        // Menu entries also need type and url, and the server's type replaces the
                        // fixed "category" used above.
                        String id = objData.getString("term_id");
                        String name = objData.getString("name");
                        String type = objData.getString("type");
                        String url = objData.getString("url");

                        CategoryItem item = new CategoryItem();
                        item.setId(id);
                        item.setTitle(name);
                        item.setType(type);
                        item.setUrl(url);

                        listMenuItems.add(item);
                    }
                }

                AppController.getInstance().getPrefManager().setCustomMenu(listMenuItems);

                // A missing menu_mode throws here, so the catch runs and neither the next screen
                // nor finish() is reached.
                String menuMode = response.getString("menu_mode");
                AppController.getInstance().getPrefManager().setMenuMode(menuMode);

                openNextScreen();
            }

            // Reached both after a server "error" field, which only shows a toast, and after a
            // full parse that opened the next screen.
            finish();
        } catch (JSONException ex) {
            ex.printStackTrace();
            // After a parse failure the splash stays open with this toast.
            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();

        }

    }

    private void onRequestError(VolleyError error) {
        Log.e(TAG, "System Error: " + error.getMessage());

        // Starts empty so the contains check below is false when no Content-Type header was sent.
        String contentType = "";
        NetworkResponse networkResponse = error.networkResponse;

        if (networkResponse != null) {

            if (networkResponse.headers.size() > 0 && networkResponse.headers.containsKey("Content-Type")) {
                contentType = networkResponse.headers.get("Content-Type");
            }

            // Only a JSON body is parsed, expecting "code" and "message" fields, shown as "code:
            // message".
            if ((networkResponse.data != null) && Objects.requireNonNull(contentType).contains("application/json")) {
                String body = new String(networkResponse.data);

                try {

                    JSONObject errors = new JSONObject(body);
                    Toast.makeText(getApplicationContext(), errors.getString("code") + ": " + errors.getString("message"), Toast.LENGTH_LONG).show();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Returning here keeps the status-code toast from also appearing, even when the
                // body failed to parse.
                return;
            }
        }

        // A response of another type shows its status code; no response at all, such as a timeout,
        // shows the server-unavailable text.
        if (networkResponse != null) {

            Toast.makeText(getApplicationContext(), "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();

        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    public void showErrorDialog(Context context, String title, String message) {
        // Uses the destructive alert style; the context passed in must suit an AppCompat dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom_Destructive);

        // Exit is the positive button and closes the splash; Re-check is the negative one.
        builder.setPositiveButton("Exit", this::onExitClicked);
        builder.setNegativeButton("Re-check", this::onRetryClicked);

        builder.setTitle(title).setMessage(message).create().show();
    }

    private void onExitClicked(DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
    }

    private void onRetryClicked(DialogInterface dialog, int id) {
        // Checked before dismissing, so if still offline with no saved categories a new dialog is
        // already showing as this one closes.
        checkConnection();
        dialog.cancel();
    }
}
