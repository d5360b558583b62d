/*
 * Onboarding screen that pages through four slide layouts in a ViewPager, with a row of dots
 * showing the current slide. Each page change redraws the dots, logs the slide to both analytics
 * trackers, and on the last slide swaps Next for Start and hides Skip. Skip, or Next on the last
 * slide, calls finishIntro, which clears the first-launch flag, opens MainActivity and closes this
 * screen.
 */
package com.app.blogpress.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.blogpress.app.AppController;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.saakumi.azam.R;
import com.safedk.android.utils.Logger;

import adapters.IntroSlidesAdapter;

import utils.AppUtils;

public class IntroScreen extends AppCompatActivity {

    private final String TAG = IntroScreen.class.getSimpleName();


    private ViewPager viewPager;

    private LinearLayout dotsLayout;

    private Button skipButton;
    private Button nextButton;

    /**
     * The number of entries sets both the number of dots and the last index, 3 for the four slides
     * set in onCreate.
     */
    private int[] layouts;

    private FirebaseAnalytics analytics;

    private AppCompatActivity activity;

    /**
     * Rebuilds the whole dot row on every call, because it removes the old views first.
     */
    private void addDots(final int currentPosition) {
        final int totalDots = layouts.length;

        final TextView[] dots = new TextView[totalDots];
        // Both colour arrays are indexed by the slide position, so each needs at least as many
        // entries as there are layouts.
        final int[] activeColor = getResources().getIntArray(R.array.array_dot_active);
        final int[] inActiveColor = getResources().getIntArray(R.array.array_dot_inactive);


        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(AppUtils.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first gets the inactive colour for the current slide; the active dot is
            // recoloured after the loop.
            dots[i].setTextColor(inActiveColor[currentPosition]);

            dotsLayout.addView(dots[i]);
        }

        // Guards the index when there are no layouts; for position 2 only the third dot gets
        // activeColor[2].
        if (dots.length > 0)
            dots[currentPosition].setTextColor(activeColor[currentPosition]);
    }
    @SuppressLint("NewApi")
    private void configureWindow()
    {
        final Window window = getWindow();
        // On API 30 and above the content is laid out behind the system bars; from API 21 to 29
        // the window draws the bar backgrounds instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Return Next Screen position
     *
     * @return next position
     */
    private int getNextPosition() {
        return (viewPager.getCurrentItem() + 1);
    }


    /**
     * Created with the instance, but it only runs after onCreate has set analytics, activity and
     * the buttons.
     */
    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Both trackers receive "Screen" plus the index, so selecting the third slide logs
            // "Screen2".
            addDots(position);
            AppController.getInstance().getAnalyticsTracker().trackScreenView(activity,TAG);
            AppController.getInstance().getAnalyticsTracker().trackEvent("IntroScreen","Slideshow","Screen"+position);

            //  Firebase analytics
            final Bundle bundle = new Bundle();
            bundle.putString("SlideShow","Screen"+position);

            analytics.logEvent("IntroScreen",bundle);

            /////////////////////////////////////////////////////
            //  Changing the next button text on the last slide
            //  Hiding the 'Skip' button for last item
            if (position == (layouts.length - 1)) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                //  Not last Slide..
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    };
    //  Skip Button Click
    private void onSkipClick(View view) {
        finishIntro();
    }

    //  Next Button Click
    private void onNextClick(View view) {
        // From the last slide, index 3, the next position is 4, which is not less than 4, so the
        // intro finishes instead of paging.
        final int currentPosition = getNextPosition();
        if (currentPosition < layouts.length) {
            viewPager.setCurrentItem(currentPosition);
       } else {
            finishIntro();
        }
    }

    //  Exiting the Welcome Screen
    private void finishIntro() {

        // Clears the flag before leaving, so the intro is not shown on the next start.
        AppController.getInstance().getPrefManager().setFirstLaunch(false);

        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        safedkStartActivity(this, intent);
        // Finishing removes the intro from the back stack, so Back in MainActivity does not return
        // here.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity=this;

            analytics= FirebaseAnalytics.getInstance(this);
            AppController.getInstance().getAnalyticsTracker().trackScreenView(this,TAG);

            setContentView(R.layout.activity_intro_screen);

            viewPager =  findViewById(R.id.view_pager);

            dotsLayout = findViewById(R.id.layoutDots);
            skipButton = findViewById(R.id.btn_skip);
            nextButton = findViewById(R.id.btn_next);

            // The dot count and the last-slide check both follow from this array's length.
            layouts = new int[]{
                    R.layout.intro_slide1,
                    R.layout.intro_slide2,
                    R.layout.intro_slide3,
                    R.layout.intro_slide4};

            // Drawn directly for the first slide, because the page-change listener is only
            // attached further down.
            addDots(0);

             configureWindow();

            // The adapter inflates the slides from the same layouts array that addDots and the
            // last-slide check use.
            final IntroSlidesAdapter viewPagerAdapter =  new IntroSlidesAdapter(this, layouts);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);

            skipButton.setOnClickListener(this::onSkipClick);

            nextButton.setOnClickListener(this::onNextClick);
        }

    /**
     * Logs a fixed line, then starts the intent unless it is null.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return ;
        activity.startActivity(intent);
    }
}
