/*
 * Shows the full addon list fetched as JSON over HTTP, lets the user toggle favourites, and opens
 * an addon's detail screen, sometimes after an interstitial ad. onAttach keeps the context and
 * registers a connectivity receiver. onCreate builds the ad, the favourites store, the Volley
 * queue and the adapter around addonList, then starts the first fetch. jsonParse clears and
 * refills addonList, and callers then only call notifyDataSetChanged. Each time the receiver
 * reports that the network is usable, an ad load is requested if none is ready and the list is
 * fetched again. Row clicks go through onClick, which shows a ready ad and opens the page when it
 * closes, or opens the page at once.
 */
package com.white.sails.addonsinstallerpro.ui.fragmetns;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.activity.AddonActivity;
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

public class FullListFragment extends Fragment implements
        OnAddonsFavouriteIconClickListener,
        OnConnectionChange,
        OnItemRecycleClick {


    /**
     * The host comes from the system property addons.host when it is set, otherwise from the
     * default, and the fixed path is appended; being static final, it is computed once at class
     * initialisation, so changing the property later has no effect.
     */
    private static final String JSON_URL = System.getProperty("addons.host", "https://api.npoint.io") + "/101c34761689c58652ba";
    /**
     * Created in onCreate with addonList and with this fragment as both click and favourite
     * listener; it is refreshed through notifyDataSetChanged after each fetch, on resume and after
     * each favourite toggle.
     */
    public RecyclerAdapterFullList recyclerAdapterFullList;
    /**
     * Filled only by jsonParse, which clears it before each refill; the positions passed to
     * onIconImportantClicked index into it.
     */
    private ArrayList<AddonModel> addonList;
    private RequestQueue requestQueue;
    private FavouriteDataBase favouriteDataBase;
    private Unbinder unbinder;
    /**
     * Assigned by ButterKnife in onCreateView, so it is null before the view exists and again
     * after unbind.
     */
    @BindView(R.id.recyler_full_list)
    RecyclerView recyclerView;
    /**
     * One ad object per fragment; onClick replaces its listener on every row click, so closing the
     * ad opens the row clicked last.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set in onAttach and used for the receiver, the ad, the request queue, the favourites store
     * and intents; the fragment lifecycle runs onAttach before onCreate, so it is set by the time
     * onCreate uses it.
     */
    private Context mContext;
    /**
     * Registered in onAttach and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private ConnectionNetworkStateReceiver connectionNetworkStateReceiver;

    public FullListFragment() {
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        connectionNetworkStateReceiver = new ConnectionNetworkStateReceiver();
        connectionNetworkStateReceiver.setOnConnectionChange(this);
        IntentFilter intentFilter = new IntentFilter();
        mContext = context;
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets the platform connectivity broadcast and has this fragment as its
        // OnConnectionChange listener, so changes arrive in networkUnavailable.
        context.registerReceiver(connectionNetworkStateReceiver, intentFilter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mContext from onAttach; no ad is requested here, and loading starts only in
        // networkUnavailable or after an ad closes.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        // This listener only passes load failures to the base class; the first row click replaces
        // it in onClick.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        setHasOptionsMenu(true);
        favouriteDataBase = new FavouriteDataBase();
        requestQueue = Volley.newRequestQueue(mContext);
        addonList = new ArrayList<>();
        // The adapter is created before any view exists, so the fetch started below has something
        // to notify; onCreateView attaches it later.
        recyclerAdapterFullList = new RecyclerAdapterFullList(this,  getActivity(), addonList, this);
        // The first fetch; onSuccess only refreshes rows because jsonParse has already filled
        // addonList by then.
        jsonParse(new OnJsonCompleted() {
            @Override
            public void onSuccess(ArrayList<AddonModel> arrayList) {
                recyclerAdapterFullList.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return so each one shows its current state; the list itself is not
        // fetched again here.
        recyclerAdapterFullList.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_list_fragment, container, false);
        // Binding assigns recyclerView, and the setup calls below need it to be non-null.
        unbinder = ButterKnife.bind(this, view);
        recyclerView.addItemDecoration(new RecyclerItemDecoration(mContext));
        recyclerView.setAdapter(recyclerAdapterFullList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Tells RecyclerView that changes to its items do not change the list's own size, so
        // updates need no relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        return view;
    }

    /**
     * Queues an asynchronous GET; Volley delivers the response later on the main thread, where
     * addonList is cleared and refilled.
     */
    private void jsonParse(OnJsonCompleted onJsonCompleted) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSON_URL, null,
                response -> {
                    try {
                        // Clearing before parsing means a parse failure leaves only the entries
                        // read so far; a network error never reaches this lambda, so the previous
                        // list stays.
                        addonList.clear();
                        // The top-level object must hold an array under addonlist; if that key is
                        // absent, getJSONArray throws and the catch runs with an empty list.
                        JSONArray jsonArray = response.getJSONArray("addonlist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject addonObject = jsonArray.getJSONObject(i);

                            AddonModel addonModel = new AddonModel();
                            // Each of the six keys is required, because getString throws when one
                            // is missing, and that ends the loop at that element.
                            addonModel.setAddonId(addonObject.getString("id"));
                            addonModel.setModName(addonObject.getString("addonname"));
                            addonModel.setModImage(addonObject.getString("addonimageurl"));
                            addonModel.setModDescription(addonObject.getString("addondiscription"));
                            addonModel.setModLinkB(addonObject.getString("addonLinkB"));
                            addonModel.setModLinkR(addonObject.getString("addonLinkR"));
                            // Example: with three elements where the second lacks addonLinkR, only
                            // the first is added before the catch runs, so one row is shown and
                            // onFail gets the exception text.
                            addonList.add(addonModel);
                        }
                        // onSuccess receives the same addonList instance that was just filled.
                        onJsonCompleted.onSuccess(addonList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The rows parsed before the failure are shown.
                        recyclerAdapterFullList.notifyDataSetChanged();
                        onJsonCompleted.onFail(e.toString());
                    }
                }, Throwable::printStackTrace);
        // Adding the request starts it, which needs the queue created in onCreate.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The position indexes addonList; the adapter maps a row of a filtered list back to it.
     * The same call switches the favourite state: it deletes the addon if already stored,
     * otherwise writes it.
     */
    @Override
    public void onIconImportantClicked(int position) {
        // Throws IndexOutOfBoundsException unless 0 <= position < addonList.size().
        AddonModel addonModel = addonList.get(position);
        // The membership check reads the whole favourites store and compares ids, so each toggle
        // costs a full read plus either a write or a delete.
        if (isInDbFav(addonModel.getAddonId())) {
            deleteFormFavDB(mContext, addonModel.getAddonId());
        } else {
            writeFavDB(mContext, addonModel);
        }
        // Posting runs the refresh on a later main-thread pass instead of during the current click
        // handling.
        recyclerView.post(() -> recyclerAdapterFullList.notifyDataSetChanged());
    }

    /**
     * Compares stored ids with equals and stops at the first match; an empty store returns false.
     */
    private boolean isInDbFav(String id) {
        List<AddonModel> modList = favouriteDataBase.read(mContext);
        for (AddonModel addonModel : modList) {
            if (addonModel.getAddonId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void writeFavDB(Context context, AddonModel addonModel) {
        favouriteDataBase.write(context, addonModel);
    }

    private void deleteFormFavDB(Context context, String addonId) {
        favouriteDataBase.delete(context, addonId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife bindings, leaving the bound fields null.
        unbinder.unbind();
        // Uses the same context the receiver was registered on in onAttach.
        mContext.unregisterReceiver(connectionNetworkStateReceiver);
    }

    @Override
    public void networkUnavailable(boolean unavalible) {
        // false means the network is usable: an ad load is requested if none is loaded and the
        // list is fetched again; true does nothing here.
        if (!unavalible) {
            if (!mInterstitialAd.isLoaded()) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }

            // Each report of restored connectivity sends a fresh request that refills addonList; a
            // parse failure only logs the error text.
            jsonParse(new OnJsonCompleted() {
                @Override
                public void onSuccess(ArrayList<AddonModel> arrayList) {
                    recyclerAdapterFullList.notifyDataSetChanged();
                }

                @Override
                public void onFail(String error) {
                    Log.i("Tags", "onFail: " + error);
                }
            });
        }
    }

    @Override
    public void onClick(AddonModel modModel, View imageView, View modNameView, View modDiscriptionView) {
          // The listener is replaced on each click so onAdClosed captures this click's model and
          // views; it opens that page and then starts loading the next ad.
          mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    openAddonPage(mContext, imageView, modNameView, modDiscriptionView, modModel);
                    if (!mInterstitialAd.isLoaded()) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }
                }
            });
            // With an ad ready, navigation waits until the ad closes; otherwise the page opens at
            // once and no ad load is started here.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                openAddonPage(mContext, imageView, modNameView, modDiscriptionView, modModel);
            }
    }

    /**
     * Both branches apply the same check and differ only in the shared-element transition added on
     * Lollipop and later.
     */
    private void openAddonPage(Context context, View imageView, View modNameView, View modDiscriptionView, AddonModel addonModel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For the shared-element animation, the target screen must give its matching views
            // these same transition names.
            Pair<View, String> p1 = Pair.create(imageView, "addon_image_transition");
            Pair<View, String> p2 = Pair.create(modNameView, "addon_name_transition");
            Pair<View, String> p3 = Pair.create(modDiscriptionView, "addon_discription_transition");
            ActivityOptions optionCompat = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2, p3);
            // The error dialog is shown only when all of the addon's data is missing
            if (sendDataToActivity(addonModel).getExtras().getString("mod_image") == null &&
                    sendDataToActivity(addonModel).getExtras().getString("mod_disc") == null
                    && sendDataToActivity(addonModel).getExtras().getString("mod_linkR") == null
                    && sendDataToActivity(addonModel).getExtras().getString("mod_linkB") == null) {
                // The dialog needs a context, and its only button, OK, dismisses it.
                if (mContext != null) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
                    alertDialogBuilder
                            .setMessage(getString(R.string.alert_error_masg))
                            .setTitle(getString(R.string.addon_error_title_alert))
                            .setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss()).show();
                }
            } else {
                // Reached when at least one of image, description or either link is non-null; for
                // example, a model with only an image still opens, while name and id alone do not
                // count.
                context.startActivity(sendDataToActivity(addonModel), optionCompat.toBundle());
            }
        } else {
            if (sendDataToActivity(addonModel).getExtras().getString("mod_image") == null &&
                    sendDataToActivity(addonModel).getExtras().getString("mod_disc") == null
                    && sendDataToActivity(addonModel).getExtras().getString("mod_linkR") == null
                    && sendDataToActivity(addonModel).getExtras().getString("mod_linkB") == null) {

                if (mContext != null) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
                    alertDialogBuilder
                            .setMessage(getString(R.string.alert_error_masg))
                            .setTitle(getString(R.string.addon_error_title_alert))
                            .setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss()).show();
                }
            } else {
                // Below Lollipop the same intent starts with no transition options.
                context.startActivity(sendDataToActivity(addonModel));
            }
        }
    }

    /**
     * Lets other code refresh the rows without touching addonList.
     */
    public void notifyAdapter() {
        recyclerAdapterFullList.notifyDataSetChanged();
    }

    /**
     * Builds a new Intent on every call; openAddonPage reads these extras back by the same keys,
     * so a renamed key has to change in both places.
     */
    private Intent sendDataToActivity(AddonModel addonModel) {
        Intent intent = new Intent(mContext, AddonActivity.class);
        intent.putExtra("mod_image", addonModel.getModImage());
        intent.putExtra("mod_disc", addonModel.getModDescription());
        intent.putExtra("mod_linkR", addonModel.getModLinkR());
        intent.putExtra("mod_linkB", addonModel.getModLinkB());
        intent.putExtra("mod_name", addonModel.getModName());
        intent.putExtra("id", addonModel.getAddonId());
        return intent;
    }
}
