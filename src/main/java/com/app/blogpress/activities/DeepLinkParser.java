/*
 * A trampoline activity with no layout. It turns the path segments of an incoming URI into a back
 * stack of app screens, starts them together and then finishes itself. Each segment that matches a
 * keyword adds one intent, rooted under SplashActivity's parent stack. When nothing matches,
 * MainActivity is started alone. An intent without data finishes at once and starts nothing.
 */
package com.app.blogpress.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.saakumi.azam.R;

import java.util.List;

public class DeepLinkParser extends Activity {

    private void handleDeepLink(Uri uri) {
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);

        // For "/category/5/News" the segments are [category, 5, News]; a trailing slash, as in
        // "/home/", adds no empty segment.
        final List<String> paths=uri.getPathSegments();

        Log.d("TAG",paths.toString());

        /*
                It will respond to the Urls
                   <url>/preferences
                   <url>/category/<ID>
                   <url>/post/<ID>
                   <url>/recent
                   <url>/about
                   <url>/home/
         */

        for(final String path:paths) {
            // The loop tests every segment, not only the first, so one URI can add more than one
            // screen.
            Intent intent = null;

            if ("preferences".equals(path))
                intent = new Intent(getApplicationContext(), SettingsActivity.class);

            else if ("post".equals(path) && paths.size() > 1) {
                intent = new Intent(getApplicationContext(), PostViewActivity.class);
                // Always reads the second segment as the ID: "/post/42" gives post_id "P42" and an
                // empty title.
                intent.putExtra("post_id", "P" + paths.get(1));
                intent.putExtra("post_title", "");

            } else if ("category".equals(path) && paths.size() > 1) {
                Log.d("ParseDeepLinkActivity","Size:"+paths.size());

                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("intent_cat_id", paths.get(1));
                // A name is taken only when there are exactly three segments: "/category/5/News"
                // gives ID "5" and name "News", while "/category/5" gives an empty name.
                intent.putExtra("intent_cat_name", (paths.size() == 3) ? paths.get(2) : "");


            } else if ("about".equals(path))
                intent = new Intent(getApplicationContext(), AboutActivity.class);

            else if ("home".equals(path))
                intent = new Intent(getApplicationContext(), MainActivity.class);

            else if ("recent".equals(path))
            {
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("intent_cat_id", "-1");
                intent.putExtra("intent_cat_name",   getString(R.string.recently_added));
            }
            if(intent!=null) {
                taskStackBuilder.addParentStack(SplashActivity.class);
                taskStackBuilder.addNextIntentWithParentStack(intent);
            }
        }

        // If no segment matched, for example "/unknown", MainActivity is started alone so the link
        // still opens the app.
        if (taskStackBuilder.getIntentCount() == 0)
            taskStackBuilder.addNextIntent(new Intent(this, MainActivity.class));

        // Starts all the collected intents as one task, with the last intent added showing on top.
        taskStackBuilder.startActivities();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        handleDeepLink(intent.getData());
        // The parser finishes right away in both paths, so it never stays in the back stack.
        finish();
    }
}
