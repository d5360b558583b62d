/*
 * Full-screen image viewer: launch passes an image URL as an extra, and onCreate loads it with
 * Picasso into a plain ImageView. When the load succeeds, the bitmap is copied into a
 * PinchZoomImageView, which is made visible, while the plain view turns transparent. If the load
 * fails, a toast shows the error.
 */
package com.app.blogpress.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.blogpress.views.PinchZoomImageView;
import com.saakumi.azam.R;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import callback.ImageLoadCallback;

public class ImageViewActivity extends AppCompatActivity {

    // View
    ImageView imageView;
    PinchZoomImageView zoomImageView;

    // URl
    private String imageUrl;

    // Clicks on the image are consumed without any action.
    private static void onImageClick(View view) {}

    /**
     * Callers outside an activity pass any Context; the URL goes in the "image_url" extra that
     * onCreate reads.
     */
    public static void launch(Context context, String imageUrl) {
        final Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("image_url", imageUrl);
        safedkStartActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imageview);

        // Without extras imageUrl stays null and is still handed to Picasso below.
        if (getIntent().getExtras() != null) {
            imageUrl = getIntent().getExtras().getString("image_url");
        }

        imageView = findViewById(R.id.imageView);
        zoomImageView = findViewById(R.id.pinchZoomImageView);

        imageView.setOnClickListener(view -> onImageClick(view));

        Picasso.get().load(imageUrl).into(imageView, new ImageLoadCallback() {
            @Override
            public void onSuccess() {
                // Assumes Picasso left a BitmapDrawable in the view, so that the loaded bitmap can
                // be handed to the zoom view.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                zoomImageView.setImageBitmap(bitmap);
                // Alpha 0 hides the plain view but keeps it laid out, unlike a change of
                // visibility.
                imageView.setAlpha(0f);
                zoomImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                // Uses the application context, so the toast does not depend on this activity
                // still being shown.
                Toast.makeText(getApplicationContext(),
                        "Unable to load Image: " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

        });


    }

    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored after the log line, so no activity starts.
        if (intent == null) return ;
        context.startActivity(intent);
    }
}
