package com.app.blogpress;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.blogpress.activities.SplashActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import blogserver.BlogServer;

/**
 * What the host gives the app in every test: the blog-server stand-in on 127.0.0.1 named by the
 * app's server setting, and Picasso's provider.
 */
public abstract class TestHost {

    protected BlogServer server;

    @Before
    public void startHost() throws Exception {
        server = BlogServer.start(0);
        System.setProperty(AppController.SERVER_PROPERTY, server.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopHost() {
        server.stop();
        System.clearProperty(AppController.SERVER_PROPERTY);
    }

    /** Points the app at a one-off server that answers every request with this status and JSON body. */
    protected void answerEverything(int status, String json) throws Exception {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        System.setProperty(AppController.SERVER_PROPERTY, "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    /** Sends the app's requests to a route the stand-in doesn't have, which it answers 404 {code, message}. */
    protected void breakRoutes() {
        System.setProperty(AppController.SERVER_PROPERTY, server.url() + "/wp-json/bp4a-api/v2/gone?");
    }

    /** Pulls a list down as a user does: its spinner turns, then its refresh runs. */
    protected static SwipeRefreshLayout swipe(Fragment f) throws Exception {
        SwipeRefreshLayout layout = f.getView().findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    /** Runs the launch as a user would, which stores the blog's categories and menus. */
    protected static void launchOnce() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void goOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
