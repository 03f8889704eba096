/*
 * Hosts the three list tabs in a ViewPager and routes the toolbar menu. onCreate first bumps a
 * launch count in the "MyPref" preferences, then builds the pager, whose adapter creates one
 * fragment per entry of TAB_TITLES. Fragments are never held in fields. Each later use looks them
 * up by class in the fragment manager, so page changes and search typing reach whatever instance
 * exists, including instances restored after recreation. When no instance is attached yet, the
 * lookup does nothing.
 */
package com.white.sails.addonsinstallerpro.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.ui.fragmetns.FullListFragment;
import com.white.sails.addonsinstallerpro.ui.fragmetns.InstalledFragment;
import com.white.sails.addonsinstallerpro.ui.fragmetns.RandomFragment;
import com.white.sails.addonsinstallerpro.util.SimpleRateUs;

/**
 * The launcher: three tabs (all addons, installed, random) and a menu with the search box,
 * favourites, new addons and rate us. Each start counts a launch for SimpleRateUs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The order here is the order of the pages: getItem's positions 0, 1 and anything else must
     * match these titles.
     */
    private static final int[] TAB_TITLES = {R.string.tab_all, R.string.tab_installed, R.string.tab_random};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Adds one to "launch" (absent counts as 0, so the first start stores 1) and sets "click"
        // to true on every creation, recreation included. apply writes in the background.
        preferences.edit().putInt("launch", preferences.getInt("launch", 0) + 1).putBoolean("click", true).apply();

        ViewPager viewPager = findViewById(R.id.pager_main);
        // A limit of length - 1, here 2, keeps every page's fragment alive beside the current one,
        // so tab() can find the all-addons and installed fragments whichever page is showing.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        // With this behaviour only the page on screen is moved to the resumed state; the others
        // stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new FullListFragment();
                if (position == 1) return new InstalledFragment();
                // Position 2, and any other value, gives the random tab.
                return new RandomFragment();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexes TAB_TITLES directly, so a position of 3 or more would throw.
                return getString(TAB_TITLES[position]);
            }
        });
        // Selecting a list page tells its adapter to refresh, so changes made on another page or
        // screen show when the user comes back.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The fragments are looked up on each selection instead of kept, because the
                // adapter does not call getItem again for fragments the manager restored.
                FullListFragment fullListFragment = tab(FullListFragment.class);
                InstalledFragment installedFragment = tab(InstalledFragment.class);
                if (position == 0 && fullListFragment != null) fullListFragment.notifyAdapter();
                if (position == 1 && installedFragment != null) installedFragment.notifyAdapter();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs_main);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The menu item's action view must be an androidx SearchView, or this cast throws.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same filter as typing, so the result is the same whether or
                // not the user presses enter.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                FullListFragment fullListFragment = tab(FullListFragment.class);
                if (fullListFragment != null) {
                    // Only the all-addons list is filtered, whichever tab is showing. If that
                    // fragment is not attached yet, the text is dropped and not applied later.
                    fullListFragment.recyclerAdapterFullList.getFilter().filter(newText);
                }
                // Returning true marks the query as handled, so the SearchView takes no default
                // action.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favourites_item:
                startActivity(new Intent(this, FavouriteActivity.class));
                return true;
            case R.id.new_addons_item:
                startActivity(new Intent(this, NewAddonsActivity.class));
                return true;
            case R.id.rate_item:
                // Opens the rating dialog straight from the menu, with the same prompt, layout and
                // rating bar id that the tests use.
                new SimpleRateUs(getLayoutInflater(), this, getString(R.string.text_raitnig), R.id.raiting_bar, R.layout.rb, getPackageName())
                        .rateWithoutPreference();
                return true;
            default:
                // Items this activity does not handle go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tab's fragment as the fragment manager holds it, also after the activity is recreated.
     */
    @Nullable
    private <T extends Fragment> T tab(Class<T> type) {
        // Returns the first fragment of the given class in the manager's list, or null when none
        // is attached, for example before the pager has created that page.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }
}
