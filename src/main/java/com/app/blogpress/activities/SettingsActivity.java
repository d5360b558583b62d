/*
 * Shows a RadioGroup whose buttons carry list-style names as tags. On open, the button whose tag
 * equals the stored style is checked. Each change writes the checked button's tag back to
 * Settings, so the tags and the stored values must use the same strings.
 */
package com.app.blogpress.activities;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

/**
 * Lets the reader pick the list style that the post lists and featured sections use.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.action_settings);

        RadioGroup styles = findViewById(R.id.list_style);
        ((RadioButton) styles.findViewWithTag(AppController.getInstance().getSettings().getListStyle())).setChecked(true);
        styles.setOnCheckedChangeListener((group, checkedId) ->
                AppController.getInstance().getSettings().setListStyle((String) group.findViewById(checkedId).getTag()));
    }
}
