/*
 * Runs the drawer-based main screen. A navigation drawer lists a recent-posts entry followed by
 * the categories or custom menu read from the preference manager. Picking an entry swaps a
 * fragment into frame_container, starts PagesActivity, or opens a URL. setupDrawer gives the
 * drawer items ids -1 and 1..n and fills menuEntries in the same order, so showMenuFragment can
 * map an item id back to its entry. setupDrawer must run before any selection because it also sets
 * selectedItem. Search, bookmarks and authors come from the toolbar menu and push fragments on the
 * back stack, while Back closes the drawer, pops a screen, or asks before exiting.
 */
package com.app.blogpress.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.attrs.ActivityHelper;
import app.feed.AuthorsFragment;
import app.feed.BookmarksFragment;
import app.feed.FeaturedFragment;
import app.feed.PostGridFragment;
import app.feed.SearchResultsFragment;
import models.CategoryItem;
import app.rating.RatingDialog;
import app.source.ListSource;
import utils.AppUtils;
import app.web.WebViewFragment;

import com.app.blogpress.app.AppController;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.saakumi.azam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Configured drawer entries in the order they were added. The entry for drawer item id n sits
     * at index n - 1, so item id 3 maps to menuEntries.get(2). Only setupDrawer fills this list.
     */
    private final ArrayList<CategoryItem> menuEntries = new ArrayList<>();

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Currently checked drawer item. It starts as the recent-posts item created in setupDrawer and
     * is replaced on every selection, so the previous item can be unchecked.
     */
    private MenuItem selectedItem;

    private SearchView searchView;

    /**
     * Loads a URL in a WebViewFragment inside frame_container and titles the screen with the given
     * text. Unlike the other navigation paths, this transaction is not added to the back stack, so
     * Back does not return to the screen it replaced.
     */
    private void openWebPage(CharSequence title, String url) {
        Fragment f = WebViewFragment.newInstance(url);
        drawerLayout.closeDrawer(GravityCompat.START);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, f)
                .commit();
        setTitle(title);
    }

    /**
     * Resolves a drawer item id to what should be shown: -1 is the recent-posts grid, 0 is the
     * featured screen, and any other id n reads menuEntries at n - 1 and branches on its type.
     * Category, post_tag and taxonomy entries build a PostGridFragment for that source and id.
     * Page and custom entries build no fragment and instead set externalIntent, so the later
     * branch opens a separate screen or URL. Example: id 2 holding a "page" entry with id 15
     * starts PagesActivity with post_id "P15".
     */
    private void showMenuFragment(int menuId, String menuName) {

        String externalIntent = "";
        CategoryItem categoryItem = null;

        Fragment fragment = null;
        Log.d(TAG, String.valueOf(menuId));

        switch (menuId) {
            case -1:
                fragment = PostGridFragment.newInstance(ListSource.RECENT, null, getString(R.string.recently_added));
                break;
            case 0:
                fragment = new FeaturedFragment();
                break;
            default:
                // other menus
                categoryItem = menuEntries.get(menuId - 1); // -1: starting from index 0
                Log.d(TAG, String.valueOf(menuId));
                Log.d(TAG, categoryItem.getType());
                switch (categoryItem.getType()) {
                    case "category":
                        fragment = PostGridFragment.newInstance(ListSource.CATEGORY, categoryItem.getId(), categoryItem.getTitle());
                        break;
                    case "post_tag":
                        fragment = PostGridFragment.newInstance(ListSource.POST_TAG, categoryItem.getId(), categoryItem.getTitle());
                        break;
                    case "taxonomy":
                        fragment = PostGridFragment.newInstance(ListSource.TAXONOMY, categoryItem.getId(), categoryItem.getTitle());
                        break;
                    case "page":
                        externalIntent = "PAGE";
                        break;
                    case "custom":
                        externalIntent = "CUSTOM";
                        break;
                    default:
                        break;
                }
        }
        // Page and custom entries keep the current title because they open elsewhere. All other
        // ids, including an unknown type, retitle the screen with the menu name.
        if (externalIntent.equals("PAGE") || externalIntent.equals("CUSTOM")) {
            Log.d(TAG, "External View");

        } else {
            setTitle(menuName);
        }

        // Fragments go on the back stack, which onBackPressed counts to decide between popping a
        // screen and showing the exit dialog. An unknown entry type leaves both fragment and
        // externalIntent empty and ends in the error toast.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment).addToBackStack(null).commit();
        } else if (externalIntent.equals("PAGE")) {
            Intent pageIntent = new Intent();
            pageIntent.setClass(this, PagesActivity.class);
            pageIntent.putExtra("post_id", "P" + categoryItem.getId());
            pageIntent.putExtra("post_title", categoryItem.getTitle());
            startActivity(pageIntent);
        } else if (externalIntent.equals("CUSTOM")) {
            AppUtils.openUrl(this, categoryItem.getUrl());
        } else {
            Toast.makeText(getApplicationContext(), "Error in creating fragment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the checked state from the previous item to the tapped one before navigating.
     * selectedItem is non-null here only because setupDrawer assigns it during onCreate.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.closeDrawer(GravityCompat.START);
        selectedItem.setChecked(false);
        menuItem.setChecked(true);
        selectedItem = menuItem;
        showMenuFragment(menuItem.getItemId(), menuItem.getTitle().toString());
        return true;
    }

    /**
     * Exposes the framework Back behaviour, bypassing the drawer and dialog handling in
     * onBackPressed. onExitConfirmed relies on it.
     */
    public void superBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    /**
     * Back first closes an open drawer. Otherwise, with more than one back stack entry, it
     * unchecks the current drawer item and pops a screen immediately; with one or none it shows
     * the exit confirmation. showMenuFragment adds even the first home screen to the back stack,
     * so a count of 1 means only the starting screen remains.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                selectedItem.setChecked(false);
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        MainActivity.this, R.style.AlertDialogCustom_Destructive);

                // Setting Dialog Title
                alertDialog.setTitle(R.string.exit_title);

                // Setting Dialog Message
                alertDialog.setMessage(R.string.exit_message);

                // Setting Negative "NO" Button
                alertDialog.setNegativeButton(R.string.no, null);
                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> MainActivity.this.onExitConfirmed(dialog, which));
                // Only the positive button acts; the negative button has no listener and just
                // dismisses the dialog.
                alertDialog.create().show();
            }
        }
    }

    /**
     * Runs the default Back handling and then finishes the activity, so the exit happens even when
     * the default handling would only pop the remaining fragment.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        superBackPressed();
        finish();

    }

    /**
     * Passes configuration changes on to the drawer layout so its views receive them as well.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerLayout.dispatchConfigurationChanged(newConfig);
    }

    /**
     * Sets up the toolbar, drawer toggle and drawer items before choosing the first screen,
     * because showMenuFragment needs menuEntries filled and selectedItem set. The first screen is
     * chosen only on a fresh start. When savedInstanceState is present, the fragment manager
     * restores the earlier fragments instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception from ActivityHelper.init is swallowed, so the rest of setup still runs.
        try {
            ActivityHelper.init(this);
        } catch (Exception ignored) {
        }
        ActivityHelper.prepare(this);
        ActivityHelper.load(this, "YOUR_AD_UNIT_ID");
        AppUtils.setupActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> MainActivity.this.openContact(view));

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupDrawer();
        if (savedInstanceState == null) {
            // Without extras, the recent-posts grid opens. With extras, intent_cat_id is parsed as
            // a drawer item id: "-1" gives recent posts, "0" the featured screen, and "3" the
            // third configured entry. A value that is not an integer makes parseInt throw
            // NumberFormatException. If extras exist but intent_cat_id is absent, no fragment is
            // shown.
            if (getIntent().getExtras() == null) {
                showMenuFragment(-1, getString(R.string.home));
            } else {
                if (getIntent().getExtras().getString("intent_cat_id") != null) {
                    String str = getIntent().getExtras().getString("intent_cat_id");
                    Objects.requireNonNull(str);
                    showMenuFragment(Integer.parseInt(str),
                            getIntent().getExtras().getString("intent_cat_name"));
                }
            }
        }
        // Called on every onCreate, including recreations after a configuration change.
        showRatingDialog();
    }

    private void openContact(View view) {
        Intent contactIntent = new Intent();
        contactIntent.setClass(this, ContactActivity.class);
        startActivity(contactIntent);
    }

    /**
     * Both header buttons open their page in the in-app web view through openWebPage, titled with
     * the button's string.
     */
    private void openFacebook(View view) {
        openWebPage(getString(R.string.follow_facebook), "https://social.example/page");
    }

    private void openTwitter(View view) {
        openWebPage(getString(R.string.follow_twitter), "");
    }


    private void showRatingDialog() {
        new RatingDialog.RatingDialogBuilder(this)
                .setThreshold(1)
                .setSessionCount(2)
                .setBackgroundColor(R.color.colorDialogBox)
                .setIcon(true, ContextCompat.getDrawable(this, R.drawable.love))
                .setTitle(R.string.rating_dialog_custom_title)
                .setTitleColor(R.color.white)
                .setMessage(R.string.rating_dialog_custom_message)
                .setMessageColor(R.color.white)
                .setTextSize(R.dimen.textSizeHeading)
                .setPositiveButton("Rate App PLEASE", null)
                .setButtonColor(R.color.colorPrimaryDark)
                .build()
                .show();
    }

    /**
     * Inflates menu_main and wires the search action. Submitting collapses and clears the search
     * view, records the query with the analytics tracker, and shows SearchResultsFragment on the
     * back stack under the title "Search Results".
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        setTitle("Search Results");
                        MainActivity.this.searchView.onActionViewCollapsed();
                        MainActivity.this.searchView.setQuery("", false);
                        MainActivity.this.searchView.clearFocus();
                        menu.findItem(R.id.action_search).collapseActionView();

                        SearchResultsFragment fragment = SearchResultsFragment.newInstance(query);
                        AppController.getInstance().getAnalyticsTracker().trackSearch(query);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, fragment)
                                .addToBackStack(null)
                                .commit();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // Returning false leaves typing to the SearchView's default handling.
                        return false;
                    }
                }
        );
        // Attaches the searchable configuration that SearchManager holds for this activity's
        // component.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Settings starts a separate activity. Bookmarks and authors close the drawer, replace the
     * content under a named back stack entry and set the title. Unhandled ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.menu_settings) {
            // open settings screen
            Intent cfg = new Intent();
            cfg.setClass(this, SettingsActivity.class);
            startActivity(cfg);
            return true;

        } else if (id == R.id.menu_bookmarks) {

            Fragment fragment = new BookmarksFragment();
            drawerLayout.closeDrawer(GravityCompat.START);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack("Bookmarks")
                    .commit();
            setTitle(getString(R.string.my_bookmark));
            return true;
        } else if (id == R.id.menu_authors) {

            Fragment fragment = new AuthorsFragment();
            drawerLayout.closeDrawer(GravityCompat.START);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack("AuthorList")
                    .commit();
            setTitle(getString(R.string.action_authors));
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the drawer header and appends the navigation items. If the package lookup fails, the
     * version line stays as laid out. A menu mode of "custom_menu" selects the custom menu; any
     * other value selects the category list.
     */
    private void setupDrawer() {
        View headerView = navigationView.getHeaderView(0);
        Button btnFacebook = headerView.findViewById(R.id.facebook_btn);
        Button btnTwitter = headerView.findViewById(R.id.twitter_btn);

        TextView txtAppName = headerView.findViewById(R.id.appName);
        TextView txtAppVersion = headerView.findViewById(R.id.appVersionBuild);

        ImageView appIcon = headerView.findViewById(R.id.appIcon);

        appIcon.setImageResource(R.drawable.drawer_icon);
        txtAppName.setText(R.string.app_name);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtAppVersion.setText(this.getString(R.string.version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        btnFacebook.setOnClickListener(view -> MainActivity.this.openFacebook(view));
        btnTwitter.setOnClickListener(view -> MainActivity.this.openTwitter(view));

        Menu menu = navigationView.getMenu();

        List<CategoryItem> categories;
        categories = AppController.getInstance().getPrefManager().getMenuMode().equals("custom_menu")
                ? AppController.getInstance().getPrefManager().getCustomMenu()
                : AppController.getInstance().getPrefManager().getCategories();

        // recent posts entry followed by the configured menus
        selectedItem = menu.add(
                R.id.primary_group_menu, -1, 0,
                getString(R.string.recently_added))
                .setCheckable(true)
                .setChecked(true);

        // Configured items get ids from 1 upward while recent posts holds -1, matching the n - 1
        // lookup in showMenuFragment. Each item is stored in menuEntries at the same moment it is
        // added, keeping the two in step.
        int i = 1;
        for (CategoryItem item : categories) {
            menuEntries.add(item);
            menu.add(R.id.primary_group_menu, i, 0,
                    item.getTitle())
                    .setCheckable(true);
            i++;
        }

        // refresh the list adapters so the added menu items are shown
        int c = navigationView.getChildCount();
        // Walks the navigation view's children and, for any ListView, notifies the adapter wrapped
        // in its HeaderViewListAdapter so the newly added items are drawn. The casts assume that
        // adapter structure.
        for (i = 0; i < c; i++) {
            View v = navigationView.getChildAt(i);
            if (v instanceof ListView) {
                ListView lv = (ListView) v;
                HeaderViewListAdapter ha = (HeaderViewListAdapter) lv.getAdapter();
                BaseAdapter ba = (BaseAdapter) ha.getWrappedAdapter();
                ba.notifyDataSetChanged();
            }
        }

    }

    /**
     * onPause and onResume both call ActivityHelper.reset; onResume also logs a screen view under
     * TAG.
     */
    @Override
    protected void onPause() {
        ActivityHelper.reset();
        super.onPause();
    }

    @Override
    public void onResume() {
        ActivityHelper.reset();
        super.onResume();
        AppController.getInstance().getAnalyticsTracker().trackScreenView(this, TAG);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * onStart and onStop repeat the prepare and load calls made in onCreate before handing off to
     * the superclass.
     */
    @Override
    protected void onStart() {
        ActivityHelper.prepare(this);
        ActivityHelper.load(this, "YOUR_AD_UNIT_ID");
        super.onStart();
    }

    @Override
    protected void onStop() {
        ActivityHelper.prepare(this);
        ActivityHelper.load(this, "YOUR_AD_UNIT_ID");
        super.onStop();
    }

}
