/*
 * Stand-in for a short-named entry point that Picasso itself does not have: g() / j(url) /
 * e(view, callback) hand on to Picasso.get().load(url).into(view, callback).
 */
package com.squareup.picasso;

import android.widget.ImageView;

public final class r_2 {

    private final RequestCreator request;

    private r_2(RequestCreator request) {
        this.request = request;
    }

    public static r_2 g() {
        return new r_2(null);
    }

    public r_2 j(String url) {
        return new r_2(Picasso.get().load(url));
    }

    public void e(ImageView view, Callback callback) {
        request.into(view, callback);
    }
}
