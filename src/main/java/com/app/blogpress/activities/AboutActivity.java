/*
 * Shows the app name in one centred TextView and, when the package info can be read, a second line
 * built from the version string resource.
 */
package com.app.blogpress.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.saakumi.azam.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about);

        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(20);
        String text = getString(R.string.app_name);
        try {
            // A NameNotFoundException leaves only the app name; the version line is appended only
            // when the lookup succeeds.
            text += "\n" + getString(R.string.version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        about.setText(text);
        setContentView(about);
    }
}
