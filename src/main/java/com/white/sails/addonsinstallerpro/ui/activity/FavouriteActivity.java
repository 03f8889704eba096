/*
 * Shows the user's favourite addons in a list loaded from FavouriteDataBase into addonList. The
 * adapter shares that list, and tapping a favourite icon edits it in place. A connectivity
 * broadcast receiver reports network changes to networkUnavailable, which shows a status snackbar,
 * preloads an interstitial ad and rereads the favourites once a connection exists. Tapping an item
 * shows a loaded interstitial first and opens AddonActivity after it closes, or opens
 * AddonActivity at once if no ad is ready. Views are bound in onCreate, so every other callback
 * relies on onCreate having run, and the receiver registered there is unregistered in onDestroy.
 */
package com.white.sails.addonsinstallerpro.ui.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.recyclerView.RecyclerAdapterFullList;
import com.white.sails.addonsinstallerpro.ui.recyclerView.RecyclerItemDecoration;
import com.white.sails.addonsinstallerpro.util.ConnectionNetworkStateReceiver;
import com.white.sails.addonsinstallerpro.util.interfaces.OnAddonsFavouriteIconClickListener;
import com.white.sails.addonsinstallerpro.util.interfaces.OnConnectionChange;
import com.white.sails.addonsinstallerpro.util.interfaces.OnItemRecycleClick;

import java.util.ArrayList;

public class FavouriteActivity extends AppCompatActivity implements OnConnectionChange, OnAddonsFavouriteIconClickListener, OnItemRecycleClick {

    /**
     * These views are injected by ButterKnife.bind in onCreate and stay null before it runs;
     * contentEmty is the placeholder shown when the list has no items.
     */
    @BindView(R.id.recyler_fav_list) RecyclerView recyclerView;
    @BindView(R.id.fav_adView) AdView adView;
    @BindView(R.id.toolbar_fav) Toolbar toolbar;
    @BindView(R.id.content_change_favourite) View contentEmty;

    private RecyclerAdapterFullList recyclerAdapterFullList;
    /**
     * This list is handed to the adapter by reference, so it is changed in place with clear,
     * addAll and remove and never reassigned; a new list object would leave the adapter showing
     * the old one.
     */
    private ArrayList<AddonModel> addonList;
    private ConnectionNetworkStateReceiver connectionNetworkStateReceiver;
    private Context mContext;
    private FavouriteDataBase favouriteDataBase;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        // The resume here pairs with pause in onPause; notifyDataSetChanged only rebinds rows from
        // the current addonList and does not reread the database.
        adView.resume();
        if (recyclerAdapterFullList != null){
            recyclerAdapterFullList.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        ButterKnife.bind(this);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        setSupportActionBar(toolbar);
        mContext = this;
        addonList = new ArrayList<>();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // The receiver is registered for the connectivity broadcast action and calls back into
        // this activity through OnConnectionChange; onDestroy must unregister it.
        connectionNetworkStateReceiver = new ConnectionNetworkStateReceiver();
        connectionNetworkStateReceiver.setOnConnectionChange(this);
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionNetworkStateReceiver, intent_filter);

        favouriteDataBase = new FavouriteDataBase();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        // This listener only logs a load failure; onClick later replaces it with one that opens
        // the addon page when the ad closes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("TAG", "onAdFailedToLoad: ");
            }
        });

        // The adapter is given this activity and the shared addonList, so later changes to the
        // list show after a notify call.
        recyclerAdapterFullList = new RecyclerAdapterFullList(this, this, addonList, this);
        // This must run after the adapter exists because it calls notifyDataSetChanged on it, and
        // before the empty check so that check sees the loaded items.
        getFavouritedDataBaseContent();
        // With zero favourites the placeholder is shown; otherwise it is hidden with INVISIBLE,
        // which keeps its layout space, unlike the GONE used in onIconImportantClicked.
        if (addonList.isEmpty()) {
            contentEmty.setVisibility(View.VISIBLE);
        } else {
            contentEmty.setVisibility(View.INVISIBLE);
        }

        recyclerView.addItemDecoration(new RecyclerItemDecoration(this));
        recyclerView.setAdapter(recyclerAdapterFullList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * This replaces the list contents with the stored favourites and refreshes the adapter; it
     * does not update contentEmty's visibility.
     */
    private void getFavouritedDataBaseContent() {
        addonList.clear();
        addonList.addAll(favouriteDataBase.read(this));
        recyclerAdapterFullList.notifyDataSetChanged();
    }



    /**
     * color is a resolved color int, not a resource id, and showLenth is a Snackbar duration
     * constant.
     */
    private void showSnackBar(final View view, String message, int color, int showLenth) {
        Snackbar snackbar = Snackbar.make(view, message, showLenth);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    @Override
    public void networkUnavailable(boolean networkUnavl) {
        // On loss, a red snackbar stays up with no timeout; on a connection, an ad is preloaded
        // and the favourites are reread.
        if (networkUnavl) {
            showSnackBar(recyclerView,getString(R.string.connection_lost_message),
                    ContextCompat.getColor(this,R.color.mtrl_color_red),Snackbar.LENGTH_INDEFINITE);
            // After the first loss this lambda replaces the activity as the receiver's listener,
            // so every later change is handled here rather than in networkUnavailable, with the
            // same red or green snackbars and reload.
            connectionNetworkStateReceiver.setOnConnectionChange(unavailable -> {
                if (unavailable) {
                    showSnackBar(recyclerView,getString(R.string.connection_lost_message)
                            ,ContextCompat.getColor(mContext,R.color.mtrl_color_red),Snackbar.LENGTH_INDEFINITE);
                } else {
                    showSnackBar(recyclerView,getString(R.string.connected_message)
                            ,ContextCompat.getColor(mContext,R.color.mtrl_color_green),Snackbar.LENGTH_SHORT);
                    // A new ad request is made only when none is ready, so an already loaded ad is
                    // kept for the next item tap.
                    if (!mInterstitialAd.isLoaded() && (mInterstitialAd != null)) {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    getFavouritedDataBaseContent();
                }
            });
        } else {
            if (!mInterstitialAd.isLoaded() && (mInterstitialAd != null)) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
            getFavouritedDataBaseContent();
        }
    }

    @Override
    public void onIconImportantClicked(int position) {
        // position indexes addonList as shown. Because the list holds favourites, the stored id is
        // normally found and the item is removed from both the list and the database; for example,
        // removing the only favourite empties the list and shows the placeholder. If the id is no
        // longer stored, the addon is written back and stays listed.
        AddonModel addonModel = addonList.get(position);
        if (isInDbFav(addonModel.getAddonId())) {
            addonList.remove(position);
            deleteFormFavDB(this, addonModel.getAddonId());
            if (addonList.isEmpty()) {
                contentEmty.setVisibility(View.VISIBLE);
            }else {
                contentEmty.setVisibility(View.GONE);
            }
        } else {
            writeFavDB(this, addonModel);
        }
        // Posting defers the refresh to a later pass of the main loop instead of running it inside
        // the adapter's click callback.
        recyclerView.post(() -> recyclerAdapterFullList.notifyDataSetChanged());
    }

    private void writeFavDB(Context context, AddonModel addonModel) {
        favouriteDataBase.write(context, addonModel);
    }

    private void deleteFormFavDB(Context context, String addonId) {
        favouriteDataBase.delete(context, addonId);
    }

    private boolean isInDbFav(String addonId) {
        // This rereads the whole store on every call and compares ids with equals, returning on
        // the first match.
        for (AddonModel addonModel : favouriteDataBase.read(this)) {
            if (addonModel.getAddonId().equals(addonId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(AddonModel modModel, View image, View name, View disc) {
        // A fresh close listener is set before each show so that dismissing the ad opens the page
        // for the addon just tapped and starts loading the next ad.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openAddonPage(mContext, image, name, disc, modModel);
                if (!mInterstitialAd.isLoaded() && (mInterstitialAd != null)) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else {
            openAddonPage(this,image, name, disc, modModel);
        }
    }

    private void openAddonPage(Context context, View image, View name, View disc, AddonModel modModel) {
        // On API 21 and later, the tapped row's image, name and description views become shared
        // elements under these transition names, while older versions start the activity without
        // the animation. Both branches apply the same empty-addon check, and isFinishing stops the
        // dialog from being shown on a closing activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(image, "addon_image_transition"),
                    Pair.create(name, "addon_name_transition"),
                    Pair.create(disc, "addon_discription_transition"));
            // An addon without any image, description or links can't be opened
            if (sendDataToActivity(modModel).getExtras().getString("mod_image") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_disc") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkR") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkB") == null) {
                if (!isFinishing()) new MaterialAlertDialogBuilder(this)
                        .setMessage(getString(R.string.alert_error_masg))
                        .setTitle(getString(R.string.addon_error_title_alert))
                        .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                        .show();
            } else {
                context.startActivity(sendDataToActivity(modModel), options.toBundle());
            }
        } else {
            if (sendDataToActivity(modModel).getExtras().getString("mod_image") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_disc") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkR") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkB") == null) {
                if (!isFinishing()) new MaterialAlertDialogBuilder(this)
                        .setMessage(getString(R.string.alert_error_masg))
                        .setTitle(getString(R.string.addon_error_title_alert))
                        .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                        .show();
            } else {
                context.startActivity(sendDataToActivity(modModel));
            }
        }
    }

    /**
     * This builds an explicit intent for AddonActivity, and openAddonPage reads these same extra
     * keys back; each call creates a new Intent.
     */
    private Intent sendDataToActivity(final AddonModel modModel) {
        Intent intent = new Intent(this, AddonActivity.class);
        intent.putExtra("mod_image", modModel.getModImage());
        intent.putExtra("mod_disc", modModel.getModDescription());
        intent.putExtra("mod_linkR", modModel.getModLinkR());
        intent.putExtra("mod_linkB", modModel.getModLinkB());
        intent.putExtra("mod_name", modModel.getModName());
        intent.putExtra("id", modModel.getAddonId());

        return intent;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here and the banner ad is released.
        unregisterReceiver(connectionNetworkStateReceiver);
        adView.destroy();
    }

}
