/*
 * Robolectric tests of MainActivity's installed and random tabs, and of what losing and regaining
 * the network does to them. Before each test the server lists two addons; the installed-tab test
 * instead stores its own records in InstalledDataBase and creates empty pack files, which the
 * @After method deletes. Helpers select a tab through the ViewPager, fake a left swipe with touch
 * events, answer the delete dialog and draw the list until a swiped row has slid back. The
 * random-tab tests drive the button and the card, then check the AddonActivity that starts, or
 * that none starts once the activity is destroyed.
 */
package com.white.sails.addonsinstallerpro.ui.fragmetns;

import static com.white.sails.addonsinstallerpro.TestSupport.FULL_LIST;
import static com.white.sails.addonsinstallerpro.TestSupport.addon;
import static com.white.sails.addonsinstallerpro.TestSupport.network;
import static com.white.sails.addonsinstallerpro.TestSupport.serveList;
import static com.white.sails.addonsinstallerpro.TestSupport.texts;
import static com.white.sails.addonsinstallerpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.TestSupport;
import com.white.sails.addonsinstallerpro.db.InstalledDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.activity.AddonActivity;
import com.white.sails.addonsinstallerpro.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The installed and random tabs, and connectivity across the tabs, as MainActivity hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Names of the two installed records; packs() turns each one into its two pack file paths.
     */
    private static final List<String> NAMES = Arrays.asList("Robolectric Installed A", "Robolectric Installed B");
    /**
     * Writes, reads and deletes the installed records that the installed tab lists.
     */
    private final InstalledDataBase installed = new InstalledDataBase();

    @Before
    public void serveTheList() {
        serveList(FULL_LIST, addon("1", "Redstone Tools", "Machines", "plug", "x"), addon("2", "Dragon Mounts", "Dragons", "plug", "x"));
    }

    @After
    public void removePacks() {
        // Runs after every test, whether it passed or failed, so pack files are not left for the
        // next test; deleting a file that is already gone just returns false.
        for (String name : NAMES) packs(name).forEach(File::delete);
    }

    private static List<File> packs(String name) {
        // One behavior pack and one resource pack per name; the delete test expects both to go.
        return Arrays.asList(new File("/sdcard/games/com.mojang/behavior_packs/" + name + ".mcpack"),
                new File("/sdcard/games/com.mojang/resource_packs/" + name + ".mcpack"));
    }

    private static <T> T tab(MainActivity activity, Class<T> type, int position) {
        ((ViewPager) activity.findViewById(R.id.pager_main)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Presses 10 px inside the right edge, moves left in 20 px steps and lifts at x = 1, all
        // at the row's vertical middle. On a list 100 px wide that is down at 90, moves at 70, 50,
        // 30 and 10, and up at 1.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 30; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2, MotionEvent.ACTION_UP, 1, y, 0));
    }

    private static AlertDialog deleteDialog() {
        // Polls rather than reading at once, because the dialog may appear only after the looper
        // has turned.
        waitFor("the delete dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        deleteDialog().getButton(button).performClick();
    }

    /** Stores the installed record of NAMES[i], with id "i" + i. */
    private void record(int i) {
        AddonModel model = new AddonModel();
        model.setAddonId("i" + i);
        model.setModName(NAMES.get(i));
        installed.write(RuntimeEnvironment.getApplication(), model);
    }

    /** Drawing the list is what moves a swiped row aside. */
    private static void waitForTheRowBack(RecyclerView list, int rows) {
        waitFor("the row back", () -> {
            // Each turn draws into a throwaway bitmap of the list's size, and the wait passes only
            // when the row count matches and the first row's translation is back at 0.
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
            return list.getChildCount() == rows && list.getChildAt(0).getTranslationX() == 0;
        });
    }

    @Test
    public void swipingAnInstalledRowAsksThenRemovesTheRowTheRecordAndThePacks() throws IOException {
        // Each name gets a stored record and an empty file in both pack folders; assertTrue fails
        // if a pack file already exists.
        for (int i = 0; i < NAMES.size(); i++) {
            record(i);
            for (File pack : packs(NAMES.get(i))) {
                pack.getParentFile().mkdirs();
                assertTrue(pack.createNewFile());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstalledFragment fragment = tab(activity, InstalledFragment.class, 1);
        RecyclerView list = fragment.recyclerView;
        waitFor("the installed rows", () -> list.getChildCount() == 2);
        assertEquals(NAMES, texts(list, R.id.recycler_name));

        swipeLeft(list, list.getChildAt(0));
        // Both the negative button and cancelling the dialog must put the row back and keep both
        // records.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitForTheRowBack(list, 2);
        swipeLeft(list, list.getChildAt(0));
        deleteDialog().cancel();
        waitForTheRowBack(list, 2);
        assertEquals(2, installed.read(activity).size());

        swipeLeft(list, list.getChildAt(0));
        // Confirming deletes the first row's record, i0, and both of its pack files; B stays
        // listed and the empty view stays hidden.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("one row", () -> list.getChildCount() == 1 && installed.read(activity).size() == 1);
        assertEquals(Collections.singletonList(NAMES.get(1)), texts(list, R.id.recycler_name));
        assertFalse(packs(NAMES.get(0)).get(0).exists() || packs(NAMES.get(0)).get(1).exists());
        assertEquals(View.INVISIBLE, fragment.contentEmty.getVisibility());

        // a row whose record is gone is only drawn back
        installed.delete(activity, "i1");
        swipeLeft(list, list.getChildAt(0));
        // This wait passes only when the row has come back with one row still listed, so the list
        // has not dropped it.
        waitForTheRowBack(list, 1);
        // The record is stored again so that the last swipe has one to delete.
        record(1);

        swipeLeft(list, list.getChildAt(0));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("no rows", () -> list.getChildCount() == 0 && installed.read(activity).isEmpty());
        assertEquals(View.VISIBLE, fragment.contentEmty.getVisibility());
    }

    @Test
    public void theRandomButtonShowsAnAddonAndTheCardRunsTheProgressThenTheAdThenThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RandomFragment fragment = tab(activity, RandomFragment.class, 2);
        // The button is awaited as enabled before it is clicked; the connectivity test shows that
        // it is disabled without a network.
        waitFor("the enabled button", () -> fragment.randomButton.isEnabled());

        fragment.randomButton.performClick();
        waitFor("a random addon", () -> fragment.addonName.getText().length() > 0);
        String name = fragment.addonName.getText().toString();
        // The pick is random, so either served name passes.
        assertTrue(name, Arrays.asList("Redstone Tools", "Dragon Mounts").contains(name));

        activity.findViewById(R.id.materialCardView).performClick();
        // The InterstitialAd stub reports the ad closed as soon as show() is called, so no real ad
        // delays the page after the progress.
        waitFor("the progress", () -> fragment.progress > 10);
        waitFor("the page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddonActivity.class.getName(), page.getComponent().getClassName());
        // The page gets the shown name as mod_name, and the button text is back to btn_random.
        assertEquals(name, page.getStringExtra("mod_name"));
        assertEquals(activity.getString(R.string.btn_random), fragment.randomButton.getText().toString());
    }

    @Test
    public void leavingDuringTheProgressShowsNoAdAndNoPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RandomFragment fragment = tab(controller.get(), RandomFragment.class, 2);
        waitFor("the enabled button", () -> fragment.randomButton.isEnabled());
        fragment.randomButton.performClick();
        waitFor("a random addon", () -> fragment.addonName.getText().length() > 0);
        controller.get().findViewById(R.id.materialCardView).performClick();
        // The activity is paused, stopped and destroyed right after the card click, then three
        // seconds of looper time pass, and no started activity may be recorded.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theRandomButtonSaysNotLoadedWhenTheListIsEmpty() {
        // Serving FULL_LIST again with no addons replaces the list from @Before, because the
        // server reads the same file.
        serveList(FULL_LIST);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RandomFragment fragment = tab(activity, RandomFragment.class, 2);
        waitFor("the enabled button", () -> fragment.randomButton.isEnabled());
        fragment.randomButton.performClick();
        // The button still becomes enabled with an empty list, and the click only shows this
        // toast.
        assertEquals("Addons are not loaded yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void losingTheNetworkDisablesTheRandomButtonAndGettingItBackFetchesTheListsAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyler_full_list);
        waitFor("the rows", () -> list.getChildCount() == 2);
        RandomFragment random = tab(activity, RandomFragment.class, 2);
        waitFor("the enabled button", () -> random.randomButton.isEnabled());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        // network() clears the active network, sends the connectivity broadcast and idles the
        // looper, so the button is already disabled here.
        network(null);
        assertFalse(random.randomButton.isEnabled());

        // A different list is served while offline, so seeing Sky Islands later proves the list
        // was fetched again after reconnecting.
        serveList(FULL_LIST, addon("7", "Sky Islands", "Islands", "plug", "x"));
        network(connected);
        waitFor("the enabled button", () -> random.randomButton.isEnabled());
        // Back on the first tab, the full list must show only the new addon.
        tab(activity, FullListFragment.class, 0);
        waitFor("the list fetched again", () -> texts(list, R.id.recycler_name).equals(Collections.singletonList("Sky Islands")));
    }
}
