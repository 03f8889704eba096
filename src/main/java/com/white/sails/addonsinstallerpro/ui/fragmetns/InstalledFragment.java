/*
 * Lists the addons recorded in the local installed store, shows an empty-state view when there are
 * none, attaches an ItemTouchHelper to the rows, and offers the same favourite toggle and
 * detail-page opening as the full list. onCreate and every onResume reload addonList from the
 * store: they clear it, refill it, notify the adapter and update the empty view. The adapter
 * reports emptiness back through isEmpty, which rechecks the list. A connectivity receiver
 * registered in onAttach only drives ad loading here, and a row click shows a ready interstitial
 * before opening the page.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.db.InstalledDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.activity.AddonActivity;
import com.white.sails.addonsinstallerpro.ui.recyclerView.AddonListItemTouchHelper;
import com.white.sails.addonsinstallerpro.ui.recyclerView.RecyclerAdapterFullList;
import com.white.sails.addonsinstallerpro.ui.recyclerView.RecyclerItemDecoration;
import com.white.sails.addonsinstallerpro.util.ConnectionNetworkStateReceiver;
import com.white.sails.addonsinstallerpro.util.interfaces.OnAddonsFavouriteIconClickListener;
import com.white.sails.addonsinstallerpro.util.interfaces.OnConnectionChange;
import com.white.sails.addonsinstallerpro.util.interfaces.OnItemRecycleClick;

import java.util.ArrayList;
import java.util.List;

public class InstalledFragment extends Fragment implements
        OnConnectionChange,
        OnItemRecycleClick,
        OnAddonsFavouriteIconClickListener, RecyclerAdapterFullList.OnRecyclerListEmpty {
    /**
     * Set in onAttach and used for the stores, the ad and intents; onCreate relies on it already
     * being set.
     */
    private Context mContext;
    private ConnectionNetworkStateReceiver connectionNetworkStateReceiver;
    /**
     * Same adapter class as the full list, but here it also gets this fragment as its empty-list
     * listener.
     */
    private RecyclerAdapterFullList recyclerAdapterFullList;
    private InstalledDataBase installedDataBase;
    /**
     * Rebuilt from the installed store by getInstalledDataBaseContent; positions passed to
     * onIconImportantClicked index into it.
     */
    private ArrayList<AddonModel> addonList;
    /**
     * Empty-state view: VISIBLE when addonList is empty, otherwise INVISIBLE, which still keeps
     * its layout space.
     */
    @BindView(R.id.content_change_installed)
    View contentEmty;
    private FavouriteDataBase favouriteDataBase;
    private Unbinder unbinder;
    @BindView(R.id.recyler_installed)
    RecyclerView recyclerView;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        connectionNetworkStateReceiver = new ConnectionNetworkStateReceiver();
        connectionNetworkStateReceiver.setOnConnectionChange(this);
        IntentFilter intentFilter = new IntentFilter();
        mContext = context;
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Same connectivity registration as in the full list, but here the callback affects only
        // ad loading.
        context.registerReceiver(connectionNetworkStateReceiver, intentFilter);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No ad is requested here; loading starts on a connectivity callback or after an ad
        // closes.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("TAG", "onAdFailedToLoad: ");
            }
        });
        favouriteDataBase = new FavouriteDataBase();
        installedDataBase = new InstalledDataBase();
        addonList = new ArrayList<>();
        recyclerAdapterFullList = new RecyclerAdapterFullList(this, getActivity(), addonList, this);
        // Registers for the adapter's empty notifications, which arrive in isEmpty below.
        recyclerAdapterFullList.setOnRecyclerListEmpty(this);
        // This first load runs before onCreateView, so contentEmty is still null; setEmptyContent
        // catches the resulting NullPointerException, and the empty view is set on the next load
        // in onResume.
        getInstalledDataBaseContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so changes to the installed store appear, and sets the empty view
        // now that the layout is bound.
        getInstalledDataBaseContent();
    }

    void setEmptyContent() {
        // The catch covers calls made while contentEmty is unbound, either before onCreateView or
        // after unbind.
        try {
            if (addonList.isEmpty()) {
                contentEmty.setVisibility(View.VISIBLE);
            } else {
                contentEmty.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.installed_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);
        recyclerView.addItemDecoration(new RecyclerItemDecoration(mContext));
        recyclerView.setAdapter(recyclerAdapterFullList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        // ItemTouchHelper passes row touch gestures to AddonListItemTouchHelper, which is given
        // the same adapter the list uses.
        ItemTouchHelper.Callback callback = new AddonListItemTouchHelper(recyclerAdapterFullList, mContext);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    public void notifyAdapter() {
        recyclerAdapterFullList.notifyDataSetChanged();
    }

    private void getInstalledDataBaseContent() {
        // clear and addAll keep the same list object that the adapter was built with, rather than
        // assigning a new one.
        addonList.clear();
        // An empty store leaves addonList empty, so setEmptyContent below makes the empty view
        // visible.
        addonList.addAll(installedDataBase.read(mContext));
        recyclerAdapterFullList.notifyDataSetChanged();
        setEmptyContent();

    }

    @Override
    public void networkUnavailable(boolean unavalible) {
        // true only logs; false requests an ad when none is loaded, and the list is not reloaded
        // because its data is local.
        if (unavalible) {
            Log.i("TAG", "networkUnavailable: " + unavalible);
        } else {
            if (!mInterstitialAd.isLoaded()) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        }
    }

    @Override
    public void onClick(AddonModel modModel, View imageView, View modNameView, View modDiscriptionView) {
            // Replaced on each click so closing the ad opens this click's page and then loads the
            // next ad.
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
            // Without a ready ad the page opens at once.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                openAddonPage(mContext, imageView, modNameView, modDiscriptionView, modModel);
            }
    }

    @Override
    public void onIconImportantClicked(int holderAdapterPosition) {
        // Throws IndexOutOfBoundsException unless 0 <= holderAdapterPosition < addonList.size().
        AddonModel addonModel = addonList.get(holderAdapterPosition);
        if (isInDbFav(addonModel.getAddonId())) {
            deleteFormFavDB(mContext, addonModel.getAddonId());
        } else {
            writeFavDB(mContext, addonModel);
        }
        // Posted so the refresh runs after the current event has finished.
        recyclerView.post(() -> recyclerAdapterFullList.notifyDataSetChanged());
    }

    /**
     * Reads the whole favourites store on each call; an empty store gives false.
     */
    private boolean isInDbFav(String id) {
        List<AddonModel> modList = favouriteDataBase.read(mContext);
        for (AddonModel listModel : modList) {
            if (listModel.getAddonId().equals(id)) {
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
        unbinder.unbind();
        // Unregisters on the same context used in onAttach.
        mContext.unregisterReceiver(connectionNetworkStateReceiver);
    }

    /**
     * A new Intent on every call; openAddonPage reads these extras back by key, so a renamed key
     * has to change in both places.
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

    /**
     * The page opens when any of image, description or either link is non-null; an addon with only
     * a name and id gets the error dialog instead.
     */
    private void openAddonPage(Context context, View imageView, View modNameView, View modDiscriptionView, AddonModel addonModel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Pair<View, String> p1 = Pair.create(imageView, "addon_image_transition");
            Pair<View, String> p2 = Pair.create(modNameView, "addon_name_transition");
            Pair<View, String> p3 = Pair.create(modDiscriptionView, "addon_discription_transition");
            ActivityOptions optionCompat = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2, p3);
            // The error dialog is shown only when all of the addon's data is missing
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
                // On Lollipop and later the three views become shared elements under these
                // transition names.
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
                // Older versions start the activity without transition options.
                context.startActivity(sendDataToActivity(addonModel));
            }
        }
    }

    @Override
    public void isEmpty(boolean state) {
        // Both branches recheck addonList directly, so the reported state does not change the
        // outcome.
        if (state) {
            setEmptyContent();
        } else {
            setEmptyContent();
        }
    }
}
