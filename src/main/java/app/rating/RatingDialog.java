/*
 * Builds a rate-the-app dialog in code from a RatingDialogBuilder and gates its display on counts
 * kept in the rating_dialog preferences. The builder resolves resource ids into colours, strings
 * and a pixel size when each setter is called. build passes the builder to the private
 * constructor, which lays out the optional icon, a title, a message, a five-star bar and one
 * button. Every show() call counts a session, and the dialog opens only once the count reaches
 * sessionCount and no rating has been recorded. The button sends ratings at or above threshold to
 * the store, records the rating, dismisses the dialog and calls the listener.
 */
package app.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

/**
 * Dialog asking the user to rate the app; shown once enough sessions have been counted and
 * until the user has rated.
 */
public class RatingDialog extends AppCompatDialog {

    private static final String PREFS_NAME = "rating_dialog";
    private static final String KEY_SESSIONS = "session_count";
    private static final String KEY_RATED = "rated";

    private final RatingDialogBuilder builder;
    private final SharedPreferences prefs;

    private RatingDialog(RatingDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        prefs = builder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Context context = builder.context;
        // Converts 16dp to pixels; at a density of 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(builder.backgroundColor);

        if (builder.showIcon) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(builder.icon);
            layout.addView(icon);
        }

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        // textSize stays 0 unless setTextSize was called, and then the title keeps its default
        // size. The value from getDimension is already in pixels, hence COMPLEX_UNIT_PX.
        if (builder.textSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.textSize);
        }
        layout.addView(title);

        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText(builder.message);
        message.setTextColor(builder.messageColor);
        layout.addView(message);

        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole-star steps keep the rating at 0, 1, 2, 3, 4 or 5 for the threshold check.
        ratingBar.setStepSize(1f);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button button = new Button(context);
        button.setText(builder.positiveText);
        button.setBackgroundColor(builder.buttonColor);
        button.setOnClickListener(v -> {
            // With the default threshold of 1, a rating of one star or more opens the store, and 0
            // stars skips it.
            if (ratingBar.getRating() >= builder.threshold) {
                openStore(context);
            }
            // Rated is saved whatever the star count, so after any button press later show calls
            // no longer open the dialog.
            prefs.edit().putBoolean(KEY_RATED, true).apply();
            dismiss();
            if (builder.positiveListener != null) {
                // The listener receives this dialog and BUTTON_POSITIVE, as if the button were a
                // standard dialog positive button.
                builder.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        layout.addView(button);

        setContentView(layout);
    }

    /**
     * Tries the market: scheme first; if no activity handles it, the Google Play web page for the
     * same package is opened instead.
     */
    private static void openStore(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Counts one session and shows the dialog only once the configured session count is reached
     * and the user has not rated yet.
     */
    @Override
    public void show() {
        // The session is counted before the check. With sessionCount 3, the first two calls only
        // count and the third shows the dialog; every later call keeps counting.
        int sessions = prefs.getInt(KEY_SESSIONS, 0) + 1;
        prefs.edit().putInt(KEY_SESSIONS, sessions).apply();
        if (sessions >= builder.sessionCount && !prefs.getBoolean(KEY_RATED, false)) {
            super.show();
        }
    }

    /**
     * Builder taking colour, string and dimension resource ids.
     */
    public static class RatingDialogBuilder {
        /**
         * A threshold and sessionCount of 1 by default mean the first show call can open the
         * dialog and any non-zero rating opens the store.
         */
        private final Context context;
        private int threshold = 1;
        private int sessionCount = 1;
        private int backgroundColor = Color.WHITE;
        private boolean showIcon;
        private Drawable icon;
        private String title;
        private int titleColor = Color.BLACK;
        private String message;
        private int messageColor = Color.BLACK;
        private float textSize;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private int buttonColor = Color.LTGRAY;

        public RatingDialogBuilder(Context context) {
            this.context = context;
        }

        public RatingDialogBuilder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public RatingDialogBuilder setSessionCount(int sessionCount) {
            this.sessionCount = sessionCount;
            return this;
        }

        /**
         * Takes a colour resource id and resolves it now, not a colour value; the other colour
         * setters work the same way.
         */
        public RatingDialogBuilder setBackgroundColor(int colorRes) {
            backgroundColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /**
         * The icon view is added only when showIcon is true; the drawable itself may be null.
         */
        public RatingDialogBuilder setIcon(boolean showIcon, @Nullable Drawable icon) {
            this.showIcon = showIcon;
            this.icon = icon;
            return this;
        }

        public RatingDialogBuilder setTitle(int stringRes) {
            title = context.getString(stringRes);
            return this;
        }

        public RatingDialogBuilder setTitleColor(int colorRes) {
            titleColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public RatingDialogBuilder setMessage(int stringRes) {
            message = context.getString(stringRes);
            return this;
        }

        public RatingDialogBuilder setMessageColor(int colorRes) {
            messageColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public RatingDialogBuilder setTextSize(int dimenRes) {
            textSize = context.getResources().getDimension(dimenRes);
            return this;
        }

        /**
         * Unlike the title and message setters, this takes a literal string, not a resource id.
         */
        public RatingDialogBuilder setPositiveButton(String text,
                                                     @Nullable DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public RatingDialogBuilder setButtonColor(int colorRes) {
            buttonColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
