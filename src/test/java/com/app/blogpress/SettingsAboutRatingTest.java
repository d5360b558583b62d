package com.app.blogpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.blogpress.activities.AboutActivity;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.SettingsActivity;
import com.app.blogpress.app.AppController;
import com.saakumi.azam.R;

import app.rating.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutRatingTest extends TestHost {

    @Test
    public void settingsStoreTheListStyleThePostListsRead() throws Exception {
        launchOnce();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup styles = settings.findViewById(R.id.list_style);
        assertTrue(((RadioButton) styles.findViewWithTag("small")).isChecked());
        ((RadioButton) styles.findViewWithTag("title-overlay")).performClick();
        assertEquals("title-overlay", AppController.getInstance().getSettings().getListStyle());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Blog Reader\nVersion 1.0", text.getText().toString());
    }

    @Test
    public void ratingAsksFromTheSecondSessionAndAGoodRatingOpensTheStoreOnce() throws Exception {
        launchOnce();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0);
        ((RatingBar) content.getChildAt(3)).setRating(4);
        ((Button) content.getChildAt(4)).performClick();
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals("market://details?id=com.saakumi.azam", store.getDataString());
        assertFalse(rating.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(rating, ShadowDialog.getLatestDialog());
    }
}
