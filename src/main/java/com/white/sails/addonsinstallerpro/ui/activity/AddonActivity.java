/*
 * Shows one addon passed in through intent extras and lets the user install, favourite, share,
 * report or delete it. onCreate fills an AddonModel from the extras, builds the page, loads an ad
 * and registers a connectivity receiver whose callbacks grey out or re-enable the install button.
 * A tap on the button, once storage permission is granted, locks orientation and starts
 * CustomDownloadManager. Its onComplete callback stops the button animation, records the addon in
 * the installed database if a pack file now exists, and unlocks orientation. Favourite and
 * installed state live in two databases that are read in full for each lookup.
 */
package com.white.sails.addonsinstallerpro.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.customViews.CircleProgressFab;
import com.white.sails.addonsinstallerpro.customViews.SnackbarHelper;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.db.InstalledDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.util.ConnectionNetworkStateReceiver;
import com.white.sails.addonsinstallerpro.util.CustomDownloadManager;
import com.white.sails.addonsinstallerpro.util.SimpleRateUs;
import com.white.sails.addonsinstallerpro.util.interfaces.OnConnectionChange;
import com.white.sails.addonsinstallerpro.util.interfaces.OnDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddonActivity extends AppCompatActivity implements OnConnectionChange, View.OnClickListener, OnDownloadListener {
    @BindView(R.id.intallation_btn)
    CircleProgressFab installButton;
    /**
     * Registered in onCreate and unregistered in onDestroy; it starts with this activity as its
     * listener, and networkUnavailable later swaps in a lambda.
     */
    ConnectionNetworkStateReceiver connectionStatusReciver;
    @BindView(R.id.mod_page_adView)
    AdView adView;
    @BindView(R.id.cordinator_root)
    CoordinatorLayout coordinatorLayout;
    /**
     * Built in onCreate from the model's two links and name; onClick starts it and its completion
     * comes back through onComplete.
     */
    CustomDownloadManager customDownloadManager;
    @BindView(R.id.bottom_app_bar)
    BottomAppBar bottomAppBar;
    /**
     * Filled once by initPOJOData in onCreate before anything else reads it; file paths, database
     * keys and download links all come from it.
     */
    AddonModel modModel;
    FavouriteDataBase favouriteDataBase;
    InstalledDataBase installedDataBase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon);
        ButterKnife.bind(this);
        //initialize Database
        favouriteDataBase = new FavouriteDataBase();
        installedDataBase = new InstalledDataBase();
        //initialize pojo class
        modModel = new AddonModel();
        //read data pass from intent
        initPOJOData();
        // The enter transition is held until Glide reports either success or failure for the
        // thumbnail, so the animation runs with the image in place; both listener branches must
        // release it or the transition would never start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportPostponeEnterTransition();
        }

        setSupportActionBar(bottomAppBar);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Registration here is balanced by the unregister in onDestroy, so each created activity
        // registers exactly once.
        connectionStatusReciver = new ConnectionNetworkStateReceiver();
        connectionStatusReciver.setOnConnectionChange(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionStatusReciver, intentFilter);


        ImageView thumbnail = findViewById(R.id.toolbarImage);
        TextView desc = findViewById(R.id.addon_activity_discription);
        TextView title = findViewById(R.id.title_addon_activity);
        desc.setText(modModel.getModDescription());
        Glide.with(this)
                .load(modModel.getModImage())
                .placeholder(R.drawable.placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            supportStartPostponedEnterTransition();
                        }
                        // Returning false lets Glide carry on with its normal handling, so the
                        // result is still set on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            supportStartPostponedEnterTransition();
                        }
                        return false;
                    }
                })
                .into(thumbnail);
        title.setText(modModel.getModName());
        installButton.setOnClickListener(this);
        // The listener is set right after construction so that completion reaches onComplete on
        // this activity.
        customDownloadManager = new CustomDownloadManager(modModel.getModLinkB(), modModel.getModLinkR(), modModel.getModName());
        customDownloadManager.getPermission(this);
        customDownloadManager.setOnDownloadListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad view follows the activity's pause and resume so it is not active while the screen
        // is hidden.
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * Only the first call handles the lost case directly. It then replaces this activity as the
     * receiver's listener with a lambda, so every later change, lost or restored, goes through
     * that lambda, which also re-enables the button, restores its primary tint and shows a short
     * green message when the connection returns.
     */
    @Override
    public void networkUnavailable(boolean isUnavailable) {
        if (isUnavailable) {
            installButton.setEnabled(false);
            installButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_white_gray)));
            displayMaterialSnackBar(coordinatorLayout, getString(R.string.connection_lost_message), ContextCompat.getColor(this, R.color.mtrl_color_red), Snackbar.LENGTH_INDEFINITE);

        }

        connectionStatusReciver.setOnConnectionChange(unavailable -> {
            if (unavailable) {
                installButton.setEnabled(false);
                installButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_white_gray)));
                displayMaterialSnackBar(coordinatorLayout, getString(R.string.connection_lost_message), ContextCompat.getColor(this, R.color.mtrl_color_red), Snackbar.LENGTH_INDEFINITE);

            } else {
                installButton.setEnabled(true);
                installButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
                displayMaterialSnackBar(coordinatorLayout, getString(R.string.connected_message), ContextCompat.getColor(this, R.color.mtrl_color_green), Snackbar.LENGTH_SHORT);
            }
        });

    }


    /**
     * Both branches re-enable the button and stop its animation, undoing what onClick did. On
     * success the installed database is written only when isInstalled finds a pack file on disk,
     * so a reported success with no file leaves the database unchanged.
     */
    @Override
    public void onComplete(boolean success) {
        if (success) {
            showSnackBarAfterInstallation(getString(R.string.installation_successful));
            installButton.setEnabled(true);
            installButton.stopAnimation();
            rateAddon();
            if (isInstalled()) {
                Log.i("AddonActivity", "onComplete: Installed true");
                writeToInstalledDB(getApplicationContext(), modModel);
            }
        }
        if (!success) {
            showClearMaterialSnackBar(getString(R.string.download_error));
            installButton.setEnabled(true);
            installButton.stopAnimation();
        }
        // Unlocks the orientation that onClick locked before the download; runs on both outcomes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void rateAddon() {
        // Skips the rating dialog if the activity is already finishing, so no dialog is shown on a
        // closing window.
        if (!isFinishing()) {
            SimpleRateUs simpleRateUs = new SimpleRateUs(getLayoutInflater(), this, getString(R.string.text_raitnig), R.id.raiting_bar, R.layout.rb, getPackageName());
            simpleRateUs.raitnig();
        }
    }

    /**
     * The only click source registered is the install button. With WRITE_EXTERNAL_STORAGE granted,
     * orientation is locked so a rotation does not recreate the activity mid-download, the
     * download starts and the button stays disabled until onComplete. Without it the permission is
     * requested and nothing downloads; the user has to tap again after granting.
     */
    @Override
    public void onClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // SCREEN_ORIENTATION_LOCKED is available from API 18; older devices fall back to
            // NOSENSOR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
            customDownloadManager.start();

            installButton.startAnimation();
            installButton.setEnabled(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1577);
            showClearMaterialSnackBar(getString(R.string.permission_denied));
        }
    }

    //for interner connection info
    private void displayMaterialSnackBar(View view, String msg, int color, int duration) {
        // Anchoring to the install button keeps the bar above it instead of covering it. The
        // background color is set after the helper config, so the caller's red or green is applied
        // last.
        Snackbar snackbar = Snackbar.make(view, msg, duration);
        View snackbarView = snackbar.getView();
        snackbar.setAnchorView(installButton);
        SnackbarHelper.configSnackbar(snackbar);

        snackbarView.setBackgroundColor(color);
        snackbar.show();
    }

    //for installation && delet addon info
    private void showClearMaterialSnackBar(String msg) {
        // An indefinite bar that stays until the user presses OK.
        Snackbar snackbar = Snackbar.make(installButton, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(installButton);
        SnackbarHelper.configSnackbar(snackbar);
        snackbar.setAction(getString(android.R.string.ok), v -> snackbar.dismiss());
        snackbar.show();
    }

    private void showSnackBarAfterInstallation(String msg) {
        // Same as the plain bar, but OK also calls openApp before dismissing.
        Snackbar snackbar = Snackbar.make(installButton, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(installButton);
        SnackbarHelper.configSnackbar(snackbar);
        snackbar.setAction(getString(android.R.string.ok), v -> {
            openApp();
            snackbar.dismiss();

        });
        snackbar.show();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bottom_app_bar_menu, menu);
        // The bundle cannot be null here, because initPOJOData would already have thrown in
        // onCreate; the id read here is the same extra copied into the model.
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        setStartFavIcon(bundle.getString("id"), menu);
        return true;
    }
    //handles clicks on the bottom app bar menu items
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
      switch (item.getItemId()) {
            // Membership is read from the database on every tap, then the entry is removed or
            // added and the icon is switched to match the new state.
            case R.id.add_to_fav:
                if (isFavourite(modModel.getAddonId())) {
                    deleteFormFavDB(AddonActivity.this, modModel.getAddonId());
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.heart_in_activity));

                } else {
                    writeFavDB(this, modModel);
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_in_fav));
                }

                return true;

            case R.id.share_item:
                shareAddon();
                return true;
            case R.id.report_addon:
                reportAddon();
                return true;
            case R.id.delete_addon:
                // Deletion asks for confirmation first. If pack files exist they are removed and
                // the installed record is dropped; if none exist the user is told it is not
                // installed, and any stale installed record is still cleared so the database
                // matches what is on disk.
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
                materialAlertDialogBuilder.setTitle(getString(R.string.addon_delete_title))
                        .setMessage(getString(R.string.delete_addon))
                        .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                            if (isInstalled()) {
                                deleteAddon();
                                deleteFromInstalledDB(this, modModel.getAddonId());
                            } else {
                                showClearMaterialSnackBar(getString(R.string.addon_not_installed));
                                if (isInstalledDb(this, modModel.getAddonId())) {
                                    deleteFromInstalledDB(this, modModel.getAddonId());
                                }
                            }

                        }).setNegativeButton(getString(R.string.no), (dialog, i) -> dialog.dismiss()).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    //send an error report about the current addon by e-mail
    private void reportAddon() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.e_mail)});
        intent.putExtra(Intent.EXTRA_SUBJECT, (getString(R.string.app_name) + " REPORT ERROR"));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.dcribe_problem_text));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.report_channel)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SdCardPath")
    private void deleteAddon() {
        File resPack = new File("/sdcard/games/com.mojang/resource_packs/" + modModel.getModName() + ".mcpack");
        File behPack = new File("/sdcard/games/com.mojang/behavior_packs/" + modModel.getModName() + ".mcpack");
        if (resPack.exists()) {
            if (resPack.delete()) {
                Log.i("Delted", "deleteAddon: R");
            }
        }
        if (behPack.exists()) {
            if (behPack.delete()) {
                Log.i("Delted", "deleteAddon: B");
            }
        }
        showClearMaterialSnackBar(getString(R.string.addon_delted));
    }

    /**
     * The text joins resource strings with the addon name between them and appends this app's
     * package to the market_site string; any failure is caught and only logged.
     */
    private void shareAddon() {
        try {
            Intent addonShare = new Intent(Intent.ACTION_SEND);
            addonShare.setType("text/plain");
            String shareSubject = "Hi!";
            addonShare.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            addonShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_mail) + modModel.getModName() + getString(R.string.find_on_store_msg) + " " +
                    getString(R.string.market_site) + "com.white.sails.addonsinstallerpro" + "\n\n");
            startActivity(Intent.createChooser(addonShare, getString(R.string.share_channel)));
        } catch (Exception e) {
            Log.i("TAG", "shareAddon: somthing Wrong");
        }
    }

    //allot pojo
    private void initPOJOData() {
        Bundle extras = getIntent().getExtras();
        // requireNonNull makes a launch without extras fail here in onCreate; each later call
        // reads the same extras. A missing key just leaves that model field null.
        modModel.setModDescription(Objects.requireNonNull(extras).getString("mod_disc"));
        modModel.setModName(getIntent().getExtras().getString("mod_name"));
        modModel.setModImage(getIntent().getExtras().getString("mod_image"));
        modModel.setModLinkB(getIntent().getExtras().getString("mod_linkB"));
        modModel.setModLinkR(getIntent().getExtras().getString("mod_linkR"));
        modModel.setAddonId(getIntent().getExtras().getString("id"));
    }

    //for write addon data to installed Db
    private void writeToInstalledDB(@NonNull Context context, AddonModel modModel) {
        installedDataBase.write(context, modModel);
    }

    private void deleteFromInstalledDB(@NonNull Context context, String addonId) {
        installedDataBase.delete(context, addonId);
    }

    //for write addon data to favouriet Db
    private void writeFavDB(Context context, AddonModel addonModel) {
        favouriteDataBase.write(context, addonModel);
    }

    private void deleteFormFavDB(Context context, String addonId) {
        favouriteDataBase.delete(context, addonId);
    }

    //to find if the current addon is already in favourite or not
    boolean isFavourite(String addonId) {
        List<AddonModel> data = favouriteDataBase.read(this);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getAddonId().equals(addonId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over the installed database; the delete dialog uses it only to clear a record when
     * no pack file is found.
     */
    boolean isInstalledDb(Context context, String addonId) {
        List<AddonModel> data = installedDataBase.read(context);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getAddonId().equals(addonId)) {
                return true;
            }
        }
        return false;
    }


    @SuppressLint("SdCardPath")
    boolean isInstalled() {
        File resPack = new File("/sdcard/games/com.mojang/resource_packs/" + modModel.getModName() + ".mcpack");
        File behPack = new File("/sdcard/games/com.mojang/behavior_packs/" + modModel.getModName() + ".mcpack");
        return resPack.exists() || behPack.exists();
    }

    //sets the favourite icon of the menu item
    void setStartFavIcon(String addonId, Menu menu) {
        if (isFavourite(addonId)) {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_in_fav));
        } else {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.heart_in_activity));
        }
    }

    //to open minecraft apk
    void openApp() {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // entry, which leads to the toast.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            Toast.makeText(this, getString(R.string.app_notFound), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration in onCreate; the ad view is destroyed after it.
        unregisterReceiver(connectionStatusReciver);
        adView.destroy();

    }
}
