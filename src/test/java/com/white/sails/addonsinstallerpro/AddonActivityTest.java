/*
 * Runs AddonActivity under Robolectric against packs served by TestSupport, and checks what ends
 * up on disk, in InstalledDataBase and FavouriteDataBase, in started intents and in snackbars.
 * Each test opens the page with open(), which sets the intent extras the activity reads. install()
 * presses the button and blocks until it is enabled again, which marks the end of a download
 * whether it succeeded or failed. servePacks registers the content and grants storage permission
 * before each test. removePacks deletes the two pack files afterwards, because every test writes
 * to the same paths.
 */
package com.white.sails.addonsinstallerpro;

import static com.white.sails.addonsinstallerpro.TestSupport.host;
import static com.white.sails.addonsinstallerpro.TestSupport.network;
import static com.white.sails.addonsinstallerpro.TestSupport.serve;
import static com.white.sails.addonsinstallerpro.TestSupport.snackbars;
import static com.white.sails.addonsinstallerpro.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.white.sails.addonsinstallerpro.customViews.CircleProgressFab;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.db.InstalledDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.activity.AddonActivity;
import com.white.sails.addonsinstallerpro.util.SimpleRateUs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The addon page: install, its menu, opening the game, the rate dialog and connectivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AddonActivityTest {
    private static final String NAME = "Robolectric Test Addon";
    /**
     * The expected location of an installed behavior pack: the behavior_packs folder, file named
     * after the addon with the .mcpack extension. RESOURCE mirrors it under resource_packs.
     */
    private static final File BEHAVIOR = new File("/sdcard/games/com.mojang/behavior_packs/" + NAME + ".mcpack");
    private static final File RESOURCE = new File("/sdcard/games/com.mojang/resource_packs/" + NAME + ".mcpack");
    /**
     * Distinct sizes (3000 and 2500) and fill bytes ('b' and 'r') let a byte comparison tell the
     * packs apart, so a pack saved in the wrong folder or truncated fails the check.
     */
    private static final byte[] BEHAVIOR_PACK = new byte[3000];
    private static final byte[] RESOURCE_PACK = new byte[2500];

    private final Application application = RuntimeEnvironment.getApplication();
    private final InstalledDataBase installed = new InstalledDataBase();

    @Before
    public void servePacks() {
        Arrays.fill(BEHAVIOR_PACK, (byte) 'b');
        Arrays.fill(RESOURCE_PACK, (byte) 'r');
        serve("/packs/behavior.mcpack", BEHAVIOR_PACK);
        serve("/packs/resource.mcpack", RESOURCE_PACK);
        // A third path with the behavior pack's bytes, which aPackSentWithoutALengthIsKept uses as
        // its behavior link.
        serve("/packs/chunked-behavior.mcpack", BEHAVIOR_PACK);
        // Granted here so installs get past the permission check. The permission test denies it
        // again itself.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears recorded snackbars so that a bar shown in an earlier test cannot satisfy this
        // test's waits.
        TestSupport.forgetSnackbars();
    }

    @After
    public void removePacks() {
        // Runs after each test; delete just returns false when a file was never written.
        BEHAVIOR.delete();
        RESOURCE.delete();
    }

    private AddonActivity open(String linkB, String linkR) {
        // The extras name the addon "77". Tests compare installed and favourite ids against that
        // string.
        Intent intent = new Intent(application, AddonActivity.class)
                .putExtra("id", "77").putExtra("mod_name", NAME).putExtra("mod_disc", "A test addon")
                .putExtra("mod_image", host() + "/images/77.png").putExtra("mod_linkB", linkB).putExtra("mod_linkR", linkR);
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live before the test acts.
        return Robolectric.buildActivity(AddonActivity.class, intent).setup().get();
    }

    private static String pack(String name) {
        return host() + "/packs/" + name + ".mcpack";
    }

    private List<String> installedIds() {
        List<String> ids = new ArrayList<>();
        for (AddonModel model : installed.read(application)) ids.add(model.getAddonId());
        return ids;
    }

    private static CircleProgressFab install(AddonActivity activity) {
        CircleProgressFab button = activity.findViewById(R.id.intallation_btn);
        button.performClick();
        // The button must be disabled straight after the click. If it is not, the click did not
        // start an install.
        assertFalse(button.isEnabled());
        // Blocks until the button is enabled again. This is the only completion signal install()
        // uses, so callers still wait for the snackbar they expect.
        waitFor("the download", button::isEnabled);
        return button;
    }

    private static Menu menu(AddonActivity activity) {
        BottomAppBar bar = activity.findViewById(R.id.bottom_app_bar);
        // The bottom bar's menu is filled later, so this waits for all four items before returning
        // it.
        waitFor("the page menu", () -> bar.getMenu().size() == 4);
        return bar.getMenu();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as dismissal and any
        // activity start, before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageShowsTheAddon() {
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        assertEquals(NAME, ((TextView) activity.findViewById(R.id.title_addon_activity)).getText().toString());
        assertEquals("A test addon", ((TextView) activity.findViewById(R.id.addon_activity_discription)).getText().toString());
        // Checks only that some drawable is set on the toolbar image.
        assertNotNull(((ImageView) activity.findViewById(R.id.toolbarImage)).getDrawable());
    }

    @Test
    public void installDownloadsBothPacksRecordsTheAddonAndAsksForARating() throws IOException {
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        install(activity);
        assertArrayEquals(BEHAVIOR_PACK, Files.readAllBytes(BEHAVIOR.toPath()));
        assertArrayEquals(RESOURCE_PACK, Files.readAllBytes(RESOURCE.toPath()));
        waitFor("the success bar", () -> snackbars(activity).contains("Addon installed"));
        // The install record holds the id extra "77", exactly once.
        assertEquals(Collections.singletonList("77"), installedIds());
        // A successful install ends by showing the rating dialog. Finding raiting_bar inside it
        // confirms it is the rb layout.
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.raiting_bar) instanceof RatingBar);
    }

    @Test
    public void aPackSentWithoutALengthIsKept() throws IOException {
        // Only the behavior link differs from the plain install. The compared bytes are the same,
        // so this download must still be saved complete at 3000 bytes.
        AddonActivity activity = open(pack("chunked-behavior"), pack("resource"));
        install(activity);
        waitFor("the success bar", () -> snackbars(activity).contains("Addon installed"));
        assertArrayEquals(BEHAVIOR_PACK, Files.readAllBytes(BEHAVIOR.toPath()));
        assertEquals(Collections.singletonList("77"), installedIds());
    }

    @Test
    public void aPlugLinkInstallsOnlyTheOtherPackAndTheBarsOkSaysWhenTheGameIsMissing() throws IOException {
        // A link of "plug" makes the install skip that pack rather than fail: the resource file is
        // never written, yet the install still reports success.
        AddonActivity activity = open(pack("behavior"), "plug");
        install(activity);
        assertArrayEquals(BEHAVIOR_PACK, Files.readAllBytes(BEHAVIOR.toPath()));
        assertFalse(RESOURCE.exists());
        waitFor("the success bar", () -> snackbars(activity).contains("Addon installed"));

        // The snackbar's action looks for the game. Robolectric has no such app installed, so the
        // toast reports it missing.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("The game is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadShowsTheDownloadErrorAndRecordsNothing() {
        // Four failing pairs: an empty behavior link, two missing packs, a good behavior pack with
        // a missing resource pack, and text that is not a URL.
        String[][] links = {{"", pack("resource")}, {pack("missing"), pack("gone")}, {pack("behavior"), pack("gone")}, {"not a link", pack("resource")}};
        for (String[] link : links) {
            // A fresh activity is opened for each pair, while files are only deleted by
            // removePacks after the whole loop.
            AddonActivity activity = open(link[0], link[1]);
            install(activity);
            waitFor("the download error for " + Arrays.toString(link), () -> snackbars(activity).contains("Download failed"));
            // This covers the third pair too: the behavior pack that did download must be gone
            // once the resource pack fails.
            assertFalse(BEHAVIOR.exists() || RESOURCE.exists());
            // Nothing is recorded for any pair.
            assertEquals(Collections.emptyList(), installedIds());
        }
    }

    @Test
    public void withoutStoragePermissionInstallAsksForItAndDownloadsNothing() {
        // Denied before the activity opens, so the first click has to request the permission.
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        activity.findViewById(R.id.intallation_btn).performClick();
        // The request code and the permission name are the ones the activity passes when it asks.
        assertEquals(1577, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        waitFor("the permission bar", () -> snackbars(activity).contains("Storage permission is needed to install"));
        // The button stays enabled so the user can tap again, and no pack file is written.
        assertTrue(activity.findViewById(R.id.intallation_btn).isEnabled());
        assertFalse(BEHAVIOR.exists());
    }

    @Test
    public void theMenuFavouritesSharesAndReports() {
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        Menu menu = menu(activity);
        FavouriteDataBase favourites = new FavouriteDataBase();
        // The first press stores the addon and switches the icon to ic_in_fav. The second press
        // removes it and restores heart_in_activity.
        menu.performIdentifierAction(R.id.add_to_fav, 0);
        assertEquals("77", favourites.read(activity).get(0).getAddonId());
        assertEquals(R.drawable.ic_in_fav, shadowOf(menu.findItem(R.id.add_to_fav).getIcon()).getCreatedFromResId());
        menu.performIdentifierAction(R.id.add_to_fav, 0);
        assertTrue(favourites.read(activity).isEmpty());
        assertEquals(R.drawable.heart_in_activity, shadowOf(menu.findItem(R.id.add_to_fav).getIcon()).getCreatedFromResId());

        menu.performIdentifierAction(R.id.share_item, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual share intent, whose text must mention the addon name and
        // the app's store details id.
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(NAME) && text.contains("details?id=com.white.sails.addonsinstallerpro"));

        menu.performIdentifierAction(R.id.report_addon, 0);
        // The report also arrives wrapped in a chooser. The inner intent is an email, and only its
        // first recipient is checked.
        Intent report = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", report.getType());
        assertEquals("support@example.com", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void deleteRemovesThePacksAndTheRecordOrSaysTheAddonIsNotInstalled() throws IOException {
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        install(activity);
        menu(activity).performIdentifierAction(R.id.delete_addon, 0);
        // Confirms the delete dialog with its positive button.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(BEHAVIOR.exists() || RESOURCE.exists());
        assertEquals(Collections.emptyList(), installedIds());
        waitFor("the deleted bar", () -> snackbars(activity).contains("Addon deleted"));

        // A record with no files on disk, written after the real delete, checks the case where the
        // packs are already gone.
        AddonModel stale = new AddonModel();
        stale.setAddonId("77");
        stale.setModName(NAME);
        installed.write(application, stale);
        menu(activity).performIdentifierAction(R.id.delete_addon, 0);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor("the not-installed bar", () -> snackbars(activity).contains("This addon is not installed"));
        // Even then the stale record is removed, though the bar says the addon is not installed.
        assertEquals(Collections.emptyList(), installedIds());
    }

    @Test
    public void theRateDialogFollowsTheStoredChoice() {
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        SimpleRateUs rateUs = new SimpleRateUs(activity.getLayoutInflater(), activity, activity.getString(R.string.text_raitnig), R.id.raiting_bar, R.layout.rb, activity.getPackageName());
        android.content.SharedPreferences myPref = activity.getSharedPreferences("MyPref", 0);

        // raitnig() decides from stored state whether to show a new dialog, so an unchanged latest
        // dialog means it showed nothing.
        rateUs.raitnig();
        click(DialogInterface.BUTTON_NEGATIVE);
        Dialog no = dialog();
        rateUs.raitnig();
        assertNotSame("'no' asks again", no, dialog());

        click(DialogInterface.BUTTON_NEUTRAL);
        Dialog later = dialog();
        // After "later", launch 6 and then launch 7 with click true bring no new dialog, while
        // setting 6 again does. These values are written into "MyPref", the store MainActivity
        // counts launches in.
        myPref.edit().putInt("launch", 6).commit();
        rateUs.raitnig();
        assertSame("'later' waits for the next start", later, dialog());
        myPref.edit().putInt("launch", 7).putBoolean("click", true).commit();
        rateUs.raitnig();
        assertSame("'later' asks on every third launch", later, dialog());
        myPref.edit().putInt("launch", 6).commit();
        rateUs.raitnig();
        assertNotSame(later, dialog());

        ((RatingBar) dialog().findViewById(R.id.raiting_bar)).setRating(4);
        // A rating of 4 opens the store through its market: address, while the rating of 3 below
        // sends an email. For these cases the split lies between 3 and 4.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.white.sails.addonsinstallerpro", store.getDataString());
        Dialog yes = dialog();
        rateUs.raitnig();
        assertSame("'yes' never asks again", yes, dialog());

        // The activity's own preferences, not "MyPref", hold the stored answer. Clearing them lets
        // raitnig() show the dialog again after "yes".
        activity.getPreferences(0).edit().clear().commit();
        rateUs.raitnig();
        ((RatingBar) dialog().findViewById(R.id.raiting_bar)).setRating(3);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent complaint = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, complaint.getAction());
        assertEquals("message/rfc822", complaint.getType());

        // with no store app, the store's web page opens
        String web = "https://play.google.com/store/apps/details?id=com.white.sails.addonsinstallerpro";
        // With checkActivities on, Robolectric starts only intents that some activity resolves.
        // Only the web address is registered, so the market intent cannot start and the web page
        // is the recorded start.
        shadowOf(application).checkActivities(true);
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        activity.getPreferences(0).edit().clear().commit();
        rateUs.raitnig();
        ((RatingBar) dialog().findViewById(R.id.raiting_bar)).setRating(5);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void losingTheNetworkDisablesInstallUntilItComesBack() {
        AddonActivity activity = open(pack("behavior"), pack("resource"));
        CircleProgressFab button = activity.findViewById(R.id.intallation_btn);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        // With no active network, the button is disabled and tinted gray at once, before the bar
        // appears.
        network(null);
        assertFalse(button.isEnabled());
        assertEquals(ContextCompat.getColor(activity, R.color.color_white_gray), button.getBackgroundTintList().getDefaultColor());
        waitFor("the red bar", () -> snackbars(activity).contains("No internet connection"));

        // Restoring the network info captured at the start re-enables the button with the primary
        // tint.
        network(connected);
        assertTrue(button.isEnabled());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), button.getBackgroundTintList().getDefaultColor());
        waitFor("the green bar", () -> snackbars(activity).contains("Connected"));
    }
}
