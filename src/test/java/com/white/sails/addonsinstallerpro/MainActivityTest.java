/*
 * Robolectric tests that start MainActivity against a three-addon list, which the HTTP server in
 * TestSupport serves before each test. They check the tabs and rows, the search filter with
 * favouring, and the launch counter with the rate dialog. The list reaches the activity off the
 * main thread, so before asserting, each test turns the main looper through waitFor until the
 * views show what it expects. Each test builds its own activity with setup(), which drives it to
 * the resumed state.
 */
package com.white.sails.addonsinstallerpro;

import static com.white.sails.addonsinstallerpro.TestSupport.FULL_LIST;
import static com.white.sails.addonsinstallerpro.TestSupport.addon;
import static com.white.sails.addonsinstallerpro.TestSupport.serveList;
import static com.white.sails.addonsinstallerpro.TestSupport.texts;
import static com.white.sails.addonsinstallerpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void serveTheList() {
        // Writes the list to FULL_LIST on the test server; the tests expect the rows in this
        // order, with ids 1 to 3.
        serveList(FULL_LIST,
                addon("1", "Redstone Tools", "Machines for builders", "plug", "x"),
                addon("2", "Dragon Mounts", "Ride tamed dragons", "plug", "x"),
                addon("3", "Furniture", "Chairs and lamps", "plug", "x"));
    }

    @Test
    public void startsWithThreeTabsAndTheServedRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All addons", tabs.getTabAt(0).getText().toString());
        assertEquals("Installed", tabs.getTabAt(1).getText().toString());
        assertEquals("Random", tabs.getTabAt(2).getText().toString());

        RecyclerView list = activity.findViewById(R.id.recyler_full_list);
        // Three children means every served row is bound, and the names then follow the served
        // order.
        waitFor("the rows", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Redstone Tools", "Dragon Mounts", "Furniture"), texts(list, R.id.recycler_name));
    }

    @Test
    public void theSearchBoxFiltersByNameInAnyCaseOrDescriptionAndAHeartFavoursTheShownAddon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyler_full_list);
        waitFor("the rows", () -> list.getChildCount() == 3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        // The menu is read only once it holds four items, so that findItem below finds the search
        // view.
        waitFor("the menu", () -> toolbar.getMenu().size() == 4);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_item).getActionView();

        // Mixed case that matches only the name Dragon Mounts shows that the filter ignores case;
        // false sets the text without submitting it.
        search.setQuery("dRAGON", false);
        waitFor("the name match", () -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("Dragon Mounts"), texts(list, R.id.recycler_name));

        // The word lamps appears only in the description of Furniture, so the one row left comes
        // from a description match.
        search.setQuery("lamps", false);
        waitFor("the description match", () -> texts(list, R.id.recycler_name).equals(Collections.singletonList("Furniture")));
        list.getChildAt(0).findViewById(R.id.recycler_fav).performClick();
        // The stored favourite is id 3, the row shown, not id 1, which is first in the unfiltered
        // list.
        assertEquals("3", new FavouriteDataBase().read(activity).get(0).getAddonId());

        search.setQuery("", false);
        waitFor("every row", () -> list.getChildCount() == 3);
    }

    @Test
    public void eachStartCountsALaunchAndRateUsAsksWithoutTouchingTheStoredChoice() {
        // This first activity only counts a launch; the second start below must read a count of 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences myPref = activity.getSharedPreferences("MyPref", 0);
        assertEquals(2, myPref.getInt("launch", 0));
        assertTrue(myPref.getBoolean("click", false));

        shadowOf(activity).clickMenuItem(R.id.rate_item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.raiting_bar)).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the store intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.white.sails.addonsinstallerpro", store.getDataString());
        // Rating leaves the activity's own preferences empty and adds no key to MyPref, which
        // still holds only launch and click.
        assertTrue(activity.getPreferences(0).getAll().isEmpty());
        assertEquals(2, myPref.getAll().size());
    }
}
