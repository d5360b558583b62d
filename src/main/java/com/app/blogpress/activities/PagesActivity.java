/*
 * Displays a single post fetched from a JSON API. onCreate takes the post id and title from the
 * launching intent or from saved state, then loadPost sends a Volley GET. On success, onPostLoaded
 * passes the JSON to showPost, which fills a raw HTML template and loads it into a WebView. Link
 * taps in that WebView go through createWebViewClient to handleUri, which opens another post, an
 * image viewer or an external page. After a page finishes loading or the configuration changes,
 * injected JavaScript reports the body height back to processHeight, which resizes the WebView.
 */
package com.app.blogpress.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.attrs.ActivityHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

import utils.AppUtils;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PagesActivity extends AppCompatActivity {
	private static final String TAG = "PagesActivity";

	private WebView webView;
	/**
	 * Holds the id in its "P"-prefixed form as passed in extras; a null value means onCreate never
	 * calls loadPost.
	 */
	private String postId;
	/**
	 * Only saved and restored; the heading shown on screen comes from the API response in
	 * showPost.
	 */
	private String postTitle;
	private TextView titleView;

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A configuration change can reflow the text, so the page is asked again for its height
		// through the "WebViewResize" bridge; this relies on onCreate having already set webView.
		webView.loadUrl("javascript:window.WebViewResize.processHeight(document.body.getBoundingClientRect().height)");
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_view);

		ActivityHelper.init(this);
		ActivityHelper.load(this, "YOUR_AD_UNIT_ID");

		AppUtils.setupActivity(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(this::onNavigationClick);
		// The toolbar title is read straight from the intent extra before the saved-state branch
		// below, so it does not use a restored postTitle.
		setTitle(AppUtils.decodeHtml(getIntent().getStringExtra("post_title")));
		// A fresh launch reads the intent, while a recreated activity reads the bundle written by
		// onSaveInstanceState; with no extras at all, postId stays null and no request is made.
		if (savedInstanceState == null) {
			if (getIntent().getExtras() == null) {
				postId = null;
				postTitle = "Unknown Error";
			} else {
				postId = getIntent().getExtras().getString("post_id");
				postTitle = getIntent().getExtras().getString("post_title");
			}
		} else {
			Log.d(TAG, "Resume: " + savedInstanceState.toString());
			postId = savedInstanceState.getString("post_id");
			postTitle = savedInstanceState.getString("post_title");
		}

		titleView = findViewById(R.id.title);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/GenR102.ttf");
		titleView.setTypeface(typeface);

		webView = findViewById(R.id.descriptionHTML);
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Exposes this activity under the name the injected JavaScript calls, which is how
		// processHeight is reached from the page; it is registered before any page is loaded.
		webView.addJavascriptInterface(this, "WebViewResize");
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setAllowContentAccess(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewSettings.setLoadsImagesAutomatically(true);
		webViewSettings.setDefaultTextEncodingName("utf-8");
		webViewSettings.setUseWideViewPort(true);
		webViewSettings.setLoadWithOverviewMode(true);
		webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (postId != null)
			loadPost();
	}

	private void loadPost() {
		String urlAPI = "https://blog.example/site/wp-json/bp4a-api/v2/" + "post/_STORY_ID_/";
		// Every "P" is removed from the id, so "P42" becomes "42" and the path ends in "post/42/".
		urlAPI = urlAPI.replace("_STORY_ID_", postId.replace("P", ""));
		// Appending the current time in milliseconds as the "t" parameter makes each request URL
		// distinct.
		String requestURL = urlAPI + "?t=" + System.currentTimeMillis();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, requestURL, null, this::onPostLoaded, this::onLoadError) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");
				String authToken = AppUtils.getAuthorizationHeader();
				headers.put("Authorization", authToken);
				return headers;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * A null response is ignored; a body with an "error" key is shown as a toast instead of being
	 * rendered, so showPost only receives bodies without that key.
	 */
	private void onPostLoaded(JSONObject response) {
		if (response != null) {
			try {
				if (response.has("error")) {
					String error = response.getString("error");
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				} else {
					showPost(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The Content-Type lookup matches only the exact key "Content-Type". A JSON error body is
	 * shown as its "code" and "message" fields, and any other body as the HTTP status plus the
	 * Volley message. With no network response, only the log line runs.
	 */
	private void onLoadError(VolleyError error) {
		String contentType = "";
		if (error.networkResponse != null && error.networkResponse.headers.size() > 0) {
			if (error.networkResponse.headers.containsKey("Content-Type"))
				contentType = error.networkResponse.headers.get("Content-Type");
		}

		if (contentType != null && error.networkResponse != null) {
			// Check if the error is a JSON string
			if (error.networkResponse.data != null && contentType.contains("application/json")) {
				String errorString = new String(error.networkResponse.data);
				try {
					JSONObject errorJSON = new JSONObject(errorString);
					Toast.makeText(getApplicationContext(), errorJSON.getString("code") + ": " + errorJSON.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		VolleyLog.d(TAG, "Error: " + error.getMessage());
	}

	private void onNavigationClick(View view) {
		onBackPressed();
	}

	/**
	 * Replaces the "#title#" and "#content#" placeholders in the R.raw.post_format template with
	 * the response's "name" and "story_content". The content is inserted as raw HTML. A missing
	 * key throws JSONException, and then nothing is loaded.
	 */
	protected void showPost(JSONObject jsonObject) {
		try {
			String story_title = jsonObject.getString("name");
			String displayTitle = AppUtils.decodeHtml(story_title);
			titleView.setText(displayTitle);

			// Load the content html
			webView.setVisibility(View.VISIBLE);
			String htmlContent = "";
			try (InputStream inputStream = this.getResources().openRawResource(R.raw.post_format)) {

				// The whole resource is read in one call sized by available(), and the returned
				// byte count is only logged; if reading throws, htmlContent stays empty and an
				// empty page is loaded.
				int s = inputStream.available();
				byte[] buffer = new byte[s];
				int i = inputStream.read(buffer);
				Log.d(TAG, String.valueOf(i));
				htmlContent = new String(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			htmlContent = htmlContent.replace("#title#", jsonObject.getString("name"));
			String content = jsonObject.getString("story_content");
			htmlContent = htmlContent.replace("#content#", content);

			// With a null base URL, relative links in the content resolve against about:blank
			// rather than the site.
			webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the page's script with the content height in CSS pixels; the WebView takes that
	 * height.
	 */
	@JavascriptInterface
	public void processHeight(float height) {
		// JavaScript interface calls arrive off the UI thread, so the layout change is posted to
		// it. CSS pixels are scaled by display density and truncated: a height of 500 at density
		// 2.0 gives 1000 pixels.
		runOnUiThread(() -> {
			webView.getLayoutParams().height = (int) (height * getResources().getDisplayMetrics().density);
			webView.requestLayout();
		});
	}

	private void openExternalUrl(String url) {
		AppUtils.openUrl(this, url);
	}

	protected void handleUri(Uri uri) {
		String url = uri.toString();

		Intent intent;
		String postTitle;
		List<String> parts;
		String postID;
		// First check whether the link's host is the current blog's host
		Uri siteUri = Uri.parse("https://blog.example/site/");
		if (!siteUri.getHost().equals(uri.getHost())) {
			// External host
			if (uri.getScheme() != null && uri.getScheme().equals("bp4a")) {
				if ("post".equals(uri.getHost())) {
					parts = uri.getPathSegments();
					String postIDPart = parts.get(0);
					try {
						postTitle = URLDecoder.decode(parts.get(1), "UTF-8");
					} catch (Exception e) {
						postTitle = "";
						e.printStackTrace();
					}
					intent = new Intent();
					intent.setClass(getBaseContext(), PostViewActivity.class);
					postID = "P" + postIDPart;
					intent.putExtra("post_id", postID);
					intent.putExtra("post_title", postTitle);

					// Remove this activity from stack
					finish();
					startActivity(intent);
				}
			} else {
				if ("post".equals(uri.getHost())) {
					parts = uri.getPathSegments();
					String postIDPart = parts.get(0);
					try {
						postTitle = URLDecoder.decode(parts.get(1), "UTF-8");
					} catch (Exception e) {
						postTitle = "";
						e.printStackTrace();
					}
					intent = new Intent();
					intent.setClass(getBaseContext(), PostViewActivity.class);
					postID = "P" + postIDPart;
					intent.putExtra("post_id", postID);
					intent.putExtra("post_title", postTitle);

					// Remove this activity from stack
					finish();
					startActivity(intent);
				} else {
					openExternalUrl(url);
				}
			}
		} else {
			// The host is this blog's host
			// Check whether the link is an image or not
			String path = uri.getPath();
			// The image test is a substring match on the path, so any path containing ".jpg",
			// ".jpeg", ".png" or ".gif" anywhere goes to ImageViewActivity; other same-host links
			// open through AppUtils.openUrl.
			if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif")) {
				// It's an image, open it on the image viewer
				intent = new Intent();
				intent.setClass(getBaseContext(), ImageViewActivity.class);
				intent.putExtra("image_url", uri.toString());
				startActivity(intent);

			} else {
				openExternalUrl(url);
			}
		}
	}

	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				handleUri(Uri.parse(url));
				return true;
			}

			@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				handleUri(request.getUrl());
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The native content height is only logged; the actual sizing uses the height
				// measured by the injected script below.
				int contentHeight = view.getContentHeight();
				Log.d("", "Content Height:" + contentHeight);
				webView.loadUrl("javascript:window.WebViewResize.processHeight(document.body.getBoundingClientRect().height);");
				super.onPageFinished(view, url);
			}
		};
	}

	@Override
	protected void onPause() {
		ActivityHelper.pause();
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same keys that onCreate already took from this bundle, so both paths restore
		// the same values.
		postId = savedInstanceState.getString("post_id");
		postTitle = savedInstanceState.getString("post_title");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();

		AppController.getInstance().getAnalyticsTracker().trackScreenView(this, TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current post so it can be restored
		savedInstanceState.putString("post_id", postId);
		savedInstanceState.putString("post_title", postTitle);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		ActivityHelper.load(this, "YOUR_AD_UNIT_ID");
		super.onStart();
	}
}
