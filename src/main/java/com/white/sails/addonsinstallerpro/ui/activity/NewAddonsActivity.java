/*
 * Shows a scrolling list of addons fetched as JSON over the network, with banner and interstitial
 * ads and a favourites toggle on each row. onCreate wires the views, registers a connectivity
 * receiver and starts the first fetch. jsonParse refills the shared addonList in place, and its
 * callbacks only tell the adapter to redraw. A favourite click looks up the addon by position and
 * adds it to or removes it from FavouriteDataBase. A row click shows a loaded interstitial first
 * and opens AddonActivity once the ad closes, or opens it straight away otherwise. onDestroy
 * unregisters the receiver without a check, so onCreate must always have registered it.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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
import com.white.sails.addonsinstallerpro.util.interfaces.OnJsonCompleted;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddonsActivity extends AppCompatActivity implements OnAddonsFavouriteIconClickListener, OnConnectionChange, OnItemRecycleClick {

    /**
     * Endpoint for the GET in jsonParse; the response must be a JSON object holding an "addonlist"
     * array.
     */
    private static final String JSON_URL = System.getProperty("addons.host", "https://api.npoint.io") + "/e7b5552252c1fa1a5059";

    /**
     * Filled by ButterKnife.bind in onCreate; null before that call.
     */
    @BindView(R.id.recyler_new_list)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar_new_addons)
    Toolbar toolbar;
    @BindView(R.id.new_adView)
    AdView adView;

    /**
     * Holds this activity so lambdas and anonymous listeners can reach a Context; set in onCreate.
     */
    Context mContext;

    /**
     * Created once in onCreate; jsonParse clears and refills this same object, so it must not be
     * reassigned after the adapter receives it.
     */
    private ArrayList<AddonModel> addonList;
    private FavouriteDataBase favouriteDataBase;
    private RequestQueue requestQueue;

    public RecyclerAdapterFullList recyclerAdapterFullList;

    /**
     * Its listener starts as this activity, but networkUnavailable can replace it with a lambda.
     */
    private ConnectionNetworkStateReceiver connectionNetworkStateReceiver;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_addons);
        // Must follow setContentView so the @BindView fields are set before adView, toolbar and
        // recyclerView are used below.
        ButterKnife.bind(this);

        connectionNetworkStateReceiver = new ConnectionNetworkStateReceiver();
        connectionNetworkStateReceiver.setOnConnectionChange(this);

        IntentFilter intentFilter = new IntentFilter();

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mContext = this;
        setSupportActionBar(toolbar);

        // CONNECTIVITY_CHANGE broadcasts reach connectionNetworkStateReceiver, which reports
        // through OnConnectionChange.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionNetworkStateReceiver, intentFilter);

        // Only created here; ads are loaded in networkUnavailable and again after each close in
        // onClick.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("TAG", "onAdFailedToLoad: ");
            }
        });

        // Activity variables & Main objects
        favouriteDataBase = new FavouriteDataBase();

        // Shared by every jsonParse call, whether from onCreate or from a connectivity change.
        requestQueue = Volley.newRequestQueue(this);
        addonList = new ArrayList<>();
        // addonList is handed over here and later refilled in place, followed only by
        // notifyDataSetChanged.
        recyclerAdapterFullList = new RecyclerAdapterFullList(
                this, this,
                addonList, this);

        recyclerView.addItemDecoration(new RecyclerItemDecoration(this));
        recyclerView.setAdapter(recyclerAdapterFullList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that its own size does not change with the adapter contents.
        recyclerView.setHasFixedSize(true);

        // +++++++++++++++++++++++++++++++++ Load json +++++++++++++++++++++++++++++++++++++++++++++
        jsonParse(new OnJsonCompleted() {
            @Override
            public void onSuccess(ArrayList<AddonModel> addonModels) {
                // Notify adapter that the addon list changed.
                recyclerAdapterFullList.notifyDataSetChanged();
            }

            @Override
            public void onFail(String e) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        // Rebinds every row whenever the activity returns to the foreground.
        recyclerAdapterFullList.notifyDataSetChanged();
    }

    @Override
    public void onIconImportantClicked(int position) {
        // The position indexes addonList, so a value outside 0..size-1 throws
        // IndexOutOfBoundsException.
        AddonModel addonModel = addonList.get(position);
        if (isInDbFav(addonModel.getAddonId())) {
            // Already ADDED
            deleteFormFavDB(this, addonModel.getAddonId());
        } else {
            writeFavDB(this, addonModel);
        }
        // Posting runs the redraw later from the RecyclerView's message queue instead of inside
        // the click callback.
        recyclerView.post(() -> recyclerAdapterFullList.notifyDataSetChanged());
    }

    private void showSnackBar(View view, String text, int color, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    private boolean isInDbFav(String addonID) {
        // Reads the whole stored favourites list on every call and compares ids with equals, so
        // the cost grows with the number of favourites.
        List<AddonModel> favList = favouriteDataBase.read(this);
        for (AddonModel model : favList) {
            if (model.getAddonId().equals(addonID)) {
                return true;
            }
        }
        return false;
    }

    private void writeFavDB(Context context, AddonModel addonModel) {
        favouriteDataBase.write(context, addonModel);
    }

    private void deleteFormFavDB(Context context, String addonID) {
        favouriteDataBase.delete(context, addonID);
    }

    @Override
    public void networkUnavailable(boolean value) {
        // true means the connection was lost; false takes the reconnect path in the else branch.
        if (value) {
            // Lost connection
            Log.i("TAG", "networkUnavailable: true");
            // An indefinite bar keeps the warning on screen until another snackbar replaces it.
            showSnackBar(recyclerView, getString(R.string.connection_lost_message), ContextCompat.getColor(this, R.color.mtrl_color_red), Snackbar.LENGTH_INDEFINITE);

            // Replaces this activity as the receiver's listener, so later connectivity changes go
            // to this lambda and no longer reach networkUnavailable.
            connectionNetworkStateReceiver.setOnConnectionChange(unavailable -> {
                if (unavailable) {
                    showSnackBar(recyclerView, getString(R.string.connection_lost_message), ContextCompat.getColor(mContext, R.color.mtrl_color_red), Snackbar.LENGTH_INDEFINITE);
                } else {
                    // Now we have connection have loaded
                    showSnackBar(recyclerView, getString(R.string.connected_message), ContextCompat.getColor(mContext, R.color.mtrl_color_green), Snackbar.LENGTH_SHORT);

                    // Load AdMob when we have connection
                    if (!mInterstitialAd.isLoaded()) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }

                    // +++++++++++++++++++++++++++++++++ Load json +++++++++++++++++++++++++++++++++++++++++++++
                    jsonParse(new OnJsonCompleted() {
                        @Override
                        public void onSuccess(ArrayList<AddonModel> addonModelList) {
                            // Notify adapter that the addon list changed.
                            recyclerAdapterFullList.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String fail) {
                            Log.i("TAG", "onFail: " + fail);
                        }
                    });
                }
            });

        } else {
            // Loads the interstitial only if none is ready, then fetches the list again.
            if (!mInterstitialAd.isLoaded()) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }

            // +++++++++++++++++++++++++++++++++ Load json +++++++++++++++++++++++++++++++++++++++++++++
            jsonParse(new OnJsonCompleted() {
                @Override
                public void onSuccess(ArrayList<AddonModel> addonModelList) {
                    // Notify adapter that the addon list changed.
                    recyclerAdapterFullList.notifyDataSetChanged();
                }

                @Override
                public void onFail(String fail) {
                    Log.i("Tags", "onFail: " + fail);
                }
            });
        }
    }

    @Override
    public void onClick(AddonModel modModel, View image, View name, View disc) {
        // Replaces the listener set in onCreate, so the failed-load logging stops from the first
        // click on; each click installs a new listener that captures this click's views and addon.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The page opens after the ad is dismissed, then the next interstitial is
                // requested so a later click can show one.
                openAddonPage(mContext, image, name, disc, modModel);

                if (!mInterstitialAd.isLoaded()) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        });

        // When no ad is ready, the page opens straight away, so a click never waits on an ad.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                openAddonPage(this, image, name, disc, modModel);
            }
        } else {
            openAddonPage(this, image, name, disc, modModel);
        }
    }

    private void openAddonPage(Context context, View image, View name, View disc, AddonModel modModel) {
        // Shared-element scene transitions need API 21, so older devices take the plain
        // startActivity branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each row view is paired with a transition name; the started activity must use
            // matching names for the shared-element animation to link the views.
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                    this,

                    Pair.create(image, "addon_image_transition"),
                    Pair.create(name, "addon_name_transition"),
                    Pair.create(disc, "addon_discription_transition"));

            // The error dialog is shown only when every addon field is missing
            if (sendDataToActivity(modModel).getExtras().getString("mod_image") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_disc") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkR") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkB") == null) {

                if (!isFinishing()) {
                    new MaterialAlertDialogBuilder(this)
                            .setMessage(getString(R.string.alert_error_masg))
                            .setTitle(getString(R.string.addon_error_title_alert))
                            .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                            .show();
                }

            } else {
                // Passes the transition bundle so the paired views animate into the detail screen.
                context.startActivity(sendDataToActivity(modModel), activityOptions.toBundle());
            }
        } else {
            // Same check as the Lollipop branch, without the animation options.
            if (sendDataToActivity(modModel).getExtras().getString("mod_image") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_disc") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkR") == null &&
                    sendDataToActivity(modModel).getExtras().getString("mod_linkB") == null) {

                if (!isFinishing()) {
                    new MaterialAlertDialogBuilder(this)
                            .setMessage(getString(R.string.alert_error_masg))
                            .setTitle(getString(R.string.addon_error_title_alert))
                            .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                            .show();

                }

            } else {
                context.startActivity(sendDataToActivity(modModel));
            }
        }
    }

    /**
     * Builds a new Intent on every call; mod_name and id are sent as well but are not part of the
     * empty check in openAddonPage.
     */
    private Intent sendDataToActivity(AddonModel addonModel) {
        Intent detail = new Intent(NewAddonsActivity.this, AddonActivity.class);
        detail.putExtra("mod_image", addonModel.getModImage());
        detail.putExtra("mod_disc", addonModel.getModDescription());
        detail.putExtra("mod_linkR", addonModel.getModLinkR());
        detail.putExtra("mod_linkB", addonModel.getModLinkB());
        detail.putExtra("mod_name", addonModel.getModName());
        detail.putExtra("id", addonModel.getAddonId());
        return detail;
    }

    /**
     * Queues a GET; the response lambda runs on the main thread, parses every entry into addonList
     * and then calls onSuccess with that list, or calls onFail with the exception text.
     */
    private void jsonParse(OnJsonCompleted onJsonCompleted) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, JSON_URL, null, response -> {

            try {
                // Clearing first keeps repeated fetches, from onCreate and then a reconnect, from
                // adding every addon twice.
                addonList.clear();
                JSONArray jsonArray = response.getJSONArray("addonlist");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    AddonModel addonModel = new AddonModel();
                    // getString throws JSONException when a key is missing, which ends the loop;
                    // entries parsed before it stay in addonList, and onFail runs.
                    addonModel.setAddonId(object.getString("id"));
                    addonModel.setModName(object.getString("addonname"));
                    addonModel.setModImage(object.getString("addonimageurl"));
                    addonModel.setModDescription(object.getString("addondiscription"));
                    addonModel.setModLinkB(object.getString("addonLinkB"));
                    addonModel.setModLinkR(object.getString("addonLinkR"));

                    addonList.add(addonModel);
                }
                onJsonCompleted.onSuccess(addonList);

            } catch (JSONException e) {
                e.printStackTrace();
                // The rows parsed before the failure are shown.
                recyclerAdapterFullList.notifyDataSetChanged();
                onJsonCompleted.onFail(e.toString());
            }
        }, Throwable::printStackTrace);

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(connectionNetworkStateReceiver);
        adView.destroy();
    }
}
