/*
 * Drives MainActivity, FavouriteActivity and NewAddonsActivity under Robolectric, with addon lists
 * served through TestSupport.serveList and favourites kept in FavouriteDataBase. Rows are counted
 * with rowsOf, which waits until the RecyclerView shows the expected number. Hearts are read
 * through their colour filter, and favourites through the ids in the store. The favourites and
 * new-addons screens are started from the intents MainActivity's menu fires, so the extras passed
 * along are covered as well.
 */
package com.white.sails.addonsinstallerpro;

import static com.white.sails.addonsinstallerpro.TestSupport.FULL_LIST;
import static com.white.sails.addonsinstallerpro.TestSupport.NEW_LIST;
import static com.white.sails.addonsinstallerpro.TestSupport.addon;
import static com.white.sails.addonsinstallerpro.TestSupport.serveList;
import static com.white.sails.addonsinstallerpro.TestSupport.texts;
import static com.white.sails.addonsinstallerpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.activity.AddonActivity;
import com.white.sails.addonsinstallerpro.ui.activity.FavouriteActivity;
import com.white.sails.addonsinstallerpro.ui.activity.MainActivity;
import com.white.sails.addonsinstallerpro.ui.activity.NewAddonsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The all-addons tab, the favourites screen and the new-addons screen, as MainActivity and its
 * menu open them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private final FavouriteDataBase favourites = new FavouriteDataBase();

    @Before
    public void startTheServer() {
        // Called only for its effect; the returned value is discarded.
        TestSupport.host();
    }

    private static RecyclerView rowsOf(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // The message is built before the wait, so a failure reports the counts from the moment of
        // the call, not from the timeout. Child count covers only laid-out rows, so the expected
        // count must fit on screen.
        waitFor(count + " rows, not " + list.getChildCount() + " of " + list.getAdapter().getItemCount(), () -> list.getChildCount() == count);
        return list;
    }

    private List<String> favouriteIds() {
        List<String> ids = new ArrayList<>();
        for (AddonModel model : favourites.read(RuntimeEnvironment.getApplication())) ids.add(model.getAddonId());
        return ids;
    }

    private static int heartColour(RecyclerView list, int row) {
        // Waits until no layout is pending, so the tint read is the one from the latest bind.
        waitFor("the heart's tint", () -> !list.isLayoutRequested());
        // The row is a child index, not an adapter position, and a row that is not laid out gives
        // null here.
        PorterDuffColorFilter filter = (PorterDuffColorFilter) ((ImageView) list.getChildAt(row).findViewById(R.id.recycler_fav)).getColorFilter();
        for (int colour : new int[]{R.color.mtrl_color_red, R.color.color_gray}) {
            int value = ContextCompat.getColor(list.getContext(), colour);
            // PorterDuffColorFilter compares by colour and mode, so a new filter with the same
            // values matches. For example, the red value with SRC_ATOP returns
            // R.color.mtrl_color_red.
            if (filter.equals(new PorterDuffColorFilter(value, PorterDuff.Mode.SRC_ATOP))) return colour;
        }
        throw new AssertionError("The heart has another tint");
    }

    private static AddonModel model(String id, String name, String image, String description) {
        AddonModel model = new AddonModel();
        model.setAddonId(id);
        model.setModName(name);
        model.setModImage(image);
        model.setModDescription(description);
        return model;
    }

    @Test
    public void aListWhoseEntryLacksAKeyKeepsTheRowsBeforeIt() {
        // The second entry is built with null links. Only the row before it must appear.
        serveList(FULL_LIST, addon("1", "Redstone Tools", "Machines", "plug", "x"), addon("2", "Broken", "No links", null, null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Collections.singletonList("Redstone Tools"), texts(rowsOf(activity, R.id.recyler_full_list, 1), R.id.recycler_name));
    }

    @Test
    public void aHeartOnARowStoresAndRemovesTheFavouriteAndTheStoreOutlivesTheScreen() {
        serveList(FULL_LIST, addon("1", "Redstone Tools", "Machines", "plug", "x"), addon("2", "Dragon Mounts", "Dragons", "plug", "x"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = rowsOf(controller.get(), R.id.recyler_full_list, 2);
        // Row 1 starts gray because the store is empty.
        assertEquals(R.color.color_gray, heartColour(list, 1));

        list.getChildAt(1).findViewById(R.id.recycler_fav).performClick();
        assertEquals(Collections.singletonList("2"), favouriteIds());
        // The click writes id "2" at once and turns the heart red.
        assertEquals(R.color.mtrl_color_red, heartColour(list, 1));

        // recreate() destroys and rebuilds the activity. The new rows are bound afresh, so a red
        // heart afterwards can only come from the store.
        controller.recreate();
        RecyclerView recreated = rowsOf(controller.get(), R.id.recyler_full_list, 2);
        assertEquals(R.color.mtrl_color_red, heartColour(recreated, 1));
        // Row 0 stays gray, so heart state follows each id rather than the row's position.
        assertEquals(R.color.color_gray, heartColour(recreated, 0));

        recreated.getChildAt(1).findViewById(R.id.recycler_fav).performClick();
        assertEquals(Collections.emptyList(), favouriteIds());
        // The second click empties the store and turns the heart gray again.
        assertEquals(R.color.color_gray, heartColour(recreated, 1));
    }

    @Test
    public void theFavouritesScreenListsTheStoreAndShowsItsEmptyViewOnceTheLastIsRemoved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Written through the main activity's context and read by FavouriteActivity from the same
        // store.
        favourites.write(main, model("1", "Redstone Tools", "http://127.0.0.1:1/1.png", "Machines"));
        favourites.write(main, model("2", "Dragon Mounts", "http://127.0.0.1:1/2.png", "Dragons"));
        shadowOf(main).clickMenuItem(R.id.favourites_item);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class, started).setup();
        FavouriteActivity activity = controller.get();
        View empty = activity.findViewById(R.id.content_change_favourite);
        RecyclerView list = rowsOf(activity, R.id.recyler_fav_list, 2);
        assertEquals(Arrays.asList("Redstone Tools", "Dragon Mounts"), texts(list, R.id.recycler_name));
        // The empty view is invisible while the store has rows.
        assertEquals(View.INVISIBLE, empty.getVisibility());

        list.getChildAt(1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Dragon Mounts", page.getStringExtra("mod_name"));
        // Takes the activity through leaving and returning, as when coming back from the addon
        // page, before the list is edited.
        controller.pause().stop().restart().start().resume();

        // The same list view is used after the round trip. Removing row 0 leaves only Dragon
        // Mounts, both in the rows and in the store.
        list.getChildAt(0).findViewById(R.id.recycler_fav).performClick();
        assertEquals(Collections.singletonList("Dragon Mounts"), texts(rowsOf(activity, R.id.recyler_fav_list, 1), R.id.recycler_name));
        assertEquals(Collections.singletonList("2"), favouriteIds());

        // The remaining row is now child 0. Removing it empties the list and makes the empty view
        // visible.
        list.getChildAt(0).findViewById(R.id.recycler_fav).performClick();
        rowsOf(activity, R.id.recyler_fav_list, 0);
        assertEquals(Collections.emptyList(), favouriteIds());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void anAddonWithNoImageDescriptionOrLinksShowsTheErrorDialogInsteadOfItsPage() {
        // No image, description or links are set on this model.
        favourites.write(RuntimeEnvironment.getApplication(), model("9", "Empty", null, null));
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        rowsOf(activity, R.id.recyler_fav_list, 1).getChildAt(0).performClick();
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This addon can't be opened.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No addon page is started for it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theNewAddonsScreenShowsItsOwnListWithHeartsAndPages() {
        // The full list is served as well, because MainActivity is built first.
        serveList(FULL_LIST, addon("1", "Redstone Tools", "Machines", "plug", "x"));
        serveList(NEW_LIST, addon("5", "Sky Islands", "Floating islands", "x", "y"), addon("6", "Pet Cats", "Cats", "x", "plug"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.new_addons_item);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewAddonsActivity.class.getName(), started.getComponent().getClassName());

        NewAddonsActivity activity = Robolectric.buildActivity(NewAddonsActivity.class, started).setup().get();
        RecyclerView list = rowsOf(activity, R.id.recyler_new_list, 2);
        assertEquals(Arrays.asList("Sky Islands", "Pet Cats"), texts(list, R.id.recycler_name));

        list.getChildAt(1).findViewById(R.id.recycler_fav).performClick();
        assertEquals(Collections.singletonList("6"), favouriteIds());
        // Hearts on this screen write to the same favourite store.
        assertEquals(R.color.mtrl_color_red, heartColour(list, 1));

        list.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddonActivity.class.getName(), page.getComponent().getClassName());
        // The page intent carries the row's id, description and mod_linkR extra. "y" is the last
        // link passed for that addon.
        assertEquals("5", page.getStringExtra("id"));
        assertEquals("Floating islands", page.getStringExtra("mod_disc"));
        assertEquals("y", page.getStringExtra("mod_linkR"));
    }
}
