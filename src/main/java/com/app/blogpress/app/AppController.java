package com.app.blogpress.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: one request queue, one preference store, one tracker and the reader's
 * settings for every screen.
 */
public class AppController extends Application {

    /**
     * Names the blog server, e.g. "http://127.0.0.1:8080". When set, the part of each request URL
     * before "/wp-json/" is replaced by it; unset, URLs go out as written.
     */
    public static final String SERVER_PROPERTY = "blog.server";

    private static AppController instance;

    private RequestQueue requestQueue;
    private PrefManager prefManager;
    private AnalyticsTracker tracker;
    private Settings settings;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new PrefManager(this);
        tracker = new AnalyticsTracker(this);
        settings = new Settings(this);
    }

    static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int api = url.indexOf("/wp-json/");
        return server == null || api < 0 ? url : server + url.substring(api);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(AppController::rewriteUrl));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return tracker;
    }

    public Settings getSettings() {
        return settings;
    }
}
