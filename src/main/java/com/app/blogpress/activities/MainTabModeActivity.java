/*
 * Runs a tabbed main screen. setupViewPager builds one tab for recent posts and one per category,
 * taxonomy or tag entry from the preference manager, and a TabLayoutMediator labels each tab from
 * the adapter. Search results, bookmarks and authors go through showOverlay, which hides the pager
 * and tabs. The searchActive flag then makes Back restore the tabs instead of asking to exit. The
 * adapter must be set before the mediator attaches, since configureTab reads titles from it.
 */
package com.app.blogpress.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.TabPagerAdapter;
import app.feed.AuthorsFragment;
import app.feed.BookmarksFragment;
import app.feed.PostGridFragment;
import app.feed.SearchResultsFragment;
import models.CategoryItem;
import app.source.ListSource;

import com.app.blogpress.app.AppController;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.saakumi.azam.R;

import java.util.List;
import java.util.Objects;

/**
 * Tabbed main screen. Feed tabs live in a ViewPager2; search results, bookmarks, authors and a
 * tapped sub-category are shown in frame_container over it while searchActive is true.
 */
public class MainTabModeActivity extends AppCompatActivity {

    /**
     * True while frame_container is showing. showOverlay sets it, and only onBackPressed clears
     * it.
     */
    private Boolean searchActive = false;

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private SearchView searchView;
    private FrameLayout contentView;

    /**
     * Switches between the two layouts: true hides the pager and tabs and shows frame_container,
     * false does the opposite. Boolean.TRUE.equals treats null as false.
     */
    private void setSearchMode(Boolean enable){
        if (Boolean.TRUE.equals(enable)) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a fragment in the overlay container over the tabs; Back hides it again.
     */
    public void showOverlay(Fragment fragment) {
        searchActive = true;
        // Each call adds a back stack entry. onBackPressed hides the container without popping it,
        // so the replaced fragment stays in frame_container until the next showOverlay replaces
        // it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack(null)
                .commit();
        setSearchMode(true);
    }

    public void superBackPressed() {
        super.onBackPressed();
    }

    /**
     * With an overlay showing, Back only clears the flag and restores the tabs. Otherwise it asks
     * for exit confirmation, where only the positive button acts.
     */
    @Override
    public void onBackPressed() {
        if (Boolean.TRUE.equals(searchActive)) {
            searchActive = false;
            setSearchMode(false);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    MainTabModeActivity.this, R.style.AlertDialogCustom_Destructive);

            // Setting Dialog Title
            alertDialog.setTitle(R.string.exit_title);

            // Setting Dialog Message
            alertDialog.setMessage(R.string.exit_message);


            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(R.string.no, null);
            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> MainTabModeActivity.this.onExitConfirmed(dialog, which));
            alertDialog.create().show();

        }
    }

    /**
     * Runs the default Back handling, then finishes the activity so the exit takes effect.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        superBackPressed();
        finish();

    }

    /**
     * Order matters here. contentView must be found before any setSearchMode call. The pager gets
     * its adapter in setupViewPager before TabLayoutMediator attaches, because configureTab reads
     * titles from that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabmode);

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        contentView = findViewById(R.id.frame_container);

        // Set up tab layout and view pager
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> MainTabModeActivity.this.configureTab(tab, position)
        ).attach();

    }

    /**
     * Labels a tab with the adapter's page title for the same position. requireNonNull throws if
     * the pager has no adapter.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        Objects.requireNonNull(adapter);
        tab.setText(((TabPagerAdapter) adapter).getPageTitle(position));
    }

    /**
     * Adds a Recent tab first, then one tab per configured entry whose type is category, taxonomy
     * or post_tag. Other types, such as page or custom, are skipped with continue. Example:
     * entries category "News", page "About" and post_tag "Tips" give the tabs Recent, News, Tips.
     */
    private void setupViewPager(ViewPager2 viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());

        List<CategoryItem> categories;
        categories = AppController
                .getInstance()
                .getPrefManager()
                .getMenuMode()
                .equals("custom_menu")
                ? AppController.getInstance().getPrefManager().getCustomMenu()
                : AppController.getInstance().getPrefManager().getCategories();

        // recent posts menu
        adapter.addFragment(
                PostGridFragment.newInstance(
                        ListSource.RECENT,
                        null,
                        getString(R.string.recently_added)),
                "Recent"
        );

        // other menus
        for (CategoryItem item: categories) {
            ListSource source;
            switch (item.getType()) {
                case "category":
                    source = ListSource.CATEGORY;
                    break;
                case "taxonomy":
                    source = ListSource.TAXONOMY;
                    break;
                case "post_tag":
                    source = ListSource.POST_TAG;
                    break;
                default:
                    continue;
            }
            adapter.addFragment(
                    PostGridFragment.newInstance(source, item.getId(), item.getTitle()),
                    item.getTitle()
            );
        }

        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Collapses and clears the search view on submit like the drawer screen does, but shows
     * results through showOverlay, which sets no title and records nothing with the analytics
     * tracker.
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
                        MainTabModeActivity.this.searchView.onActionViewCollapsed();
                        MainTabModeActivity.this.searchView.setQuery("", false);
                        MainTabModeActivity.this.searchView.clearFocus();
                        menu.findItem(R.id.action_search).collapseActionView();

                        showOverlay(SearchResultsFragment.newInstance(query));
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                }
        );
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Bookmarks and authors open as overlays over the tabs, settings starts SettingsActivity, and
     * other ids go to the superclass.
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
            showOverlay(new BookmarksFragment());
            return true;
        } else if (id == R.id.menu_authors) {
            showOverlay(new AuthorsFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
