/*
 * Shows one randomly picked addon from a JSON list fetched over the network, and opens a detail
 * screen for it, sometimes after an interstitial ad. onAttach registers a connectivity receiver
 * and creates the list, onCreate builds the Volley queue and loads the ad, and onCreateView binds
 * the views, starts the first fetch and wires the button and card clicks. The fetched addonList
 * and the current pick in modModel are shared by the shuffle button, the card click and the intent
 * builder. enableRandomButton is called only from fetch success callbacks, and disableRandomButton
 * only when connectivity is reported lost. onDestroy cancels the progress timer, unregisters the
 * receiver and unbinds the views.
 */
package com.white.sails.addonsinstallerpro.ui.fragmetns;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.customViews.MyExtendedFloatingActionButton;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.ui.activity.AddonActivity;
import com.white.sails.addonsinstallerpro.util.ConnectionNetworkStateReceiver;
import com.white.sails.addonsinstallerpro.util.interfaces.OnConnectionChange;
import com.white.sails.addonsinstallerpro.util.interfaces.OnJsonCompleted;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomFragment extends Fragment implements OnConnectionChange {
    /**
     * Built once when the class loads: the addons.host system property can replace the host, and
     * the fixed path is appended to whichever host is used.
     */
    private static final String JSON_URL = System.getProperty("addons.host", "https://api.npoint.io") + "/101c34761689c58652ba";

    private Unbinder unbinder;

    /**
     * Registered against the attaching context in onAttach and unregistered in onDestroy; it
     * reports back through networkUnavailable.
     */
    private ConnectionNetworkStateReceiver networkStateReceiver;
    @BindView(R.id.btn_random_card)
    MyExtendedFloatingActionButton randomButton;
    @BindView(R.id.addon_image_card)
    ImageView imageAddon;
    @BindView(R.id.text_card_discription)
    TextView addonDiscription;
    @BindView(R.id.addon_name_card)
    TextView addonName;
    private RequestQueue requestQueue;
    /**
     * The same list object is cleared and refilled by each parse; a JSONException partway through
     * leaves only the entries added before it.
     */
    private ArrayList<AddonModel> addonList;
    private Random random;
    /**
     * The addon currently on the card; it starts as an empty model and is replaced each time the
     * shuffle animation runs, and sendDataToActivity reads it.
     */
    private AddonModel modModel;

    /**
     * Runs from 0 to 100 during the card-click timer: (2000 - millisUntilFinished) / 20, so with
     * 1000 ms left it is (2000 - 1000) / 20 = 50.
     */
    int progress = 0;
    private CountDownTimer countDownTimer;


    /**
     * Reloaded after each close or failed load, so one ad can be ready for the next card click.
     */
    InterstitialAd interstitialAd;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The list, random source and model are created here, before onCreateView's fetch or click
        // handlers can use them.
        networkStateReceiver = new ConnectionNetworkStateReceiver();
        networkStateReceiver.setOnConnectionChange(this);

        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        context.registerReceiver(networkStateReceiver, intFilt);

        addonList = new ArrayList<>();
        random = new Random();
        modModel = new AddonModel();


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request queue and the ad both need a context; without one, neither is created.
        if (getContext() != null) {
            requestQueue = Volley.newRequestQueue(getContext());


            interstitialAd = new InterstitialAd(requireContext());
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

            interstitialAd.loadAd(new AdRequest.Builder().build());


            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Reloading before opening the page lets a fresh ad be ready by the next card
                    // click; the page opens only once the ad has been closed.
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    if (getContext() != null) {
                        openAddonPage(getContext());
                    }

                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load is retried at once, and the shuffle button is made visible.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    randomButton.setVisibility(View.VISIBLE);
                }
            });
        }


    }

    @Override
    public void networkUnavailable(boolean isUnavailable) {
        if (isUnavailable) {
            disableRandomButton(getContext());
        } else {
            OnJsonCompleted onJsonCompleted = new OnJsonCompleted() {
                @Override
                public void onSuccess(ArrayList<AddonModel> addonList) {
                    enableRandomButton(getContext());
                }

                @Override
                public void onFail(String masg) {
                    Log.i("TAG", "onFail: " + masg);
                }
            };
            jsonParse(onJsonCompleted);

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.random_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        MaterialCardView cardView = view.findViewById(R.id.materialCardView);
        // First fetch of the list: success enables the shuffle button, and failure is only logged.
        OnJsonCompleted onJsonCompleted = new OnJsonCompleted() {
            @Override
            public void onSuccess(ArrayList<AddonModel> addonList) {
                enableRandomButton(getContext());

            }

            @Override
            public void onFail(String masg) {
                Log.i("Tags", "onFail: " + masg);
            }
        };
        jsonParse(onJsonCompleted);


        // Size the button text area and outline from the label width and screen density
        float btnWidth = randomButton.getPaint().measureText(getString(R.string.btn_random));
        // Converts 17 dp to pixels in integer math, multiplying before dividing by 160: at 480
        // dpi, 17 * 480 / 160 = 51 px, so a 200 px label gives a size of 251.
        int offset = 17 * getActivity().getResources().getDisplayMetrics()
                .densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        int size = (int) btnWidth + offset;

        randomButton.setTextWidth(size);
        // The outline is 0.5 dp in pixels as a float, e.g. 0.5 * 480 / 160 = 1.5 at 480 dpi.
        float thick = 0.5F * getActivity().getResources().getDisplayMetrics()
                .densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        randomButton.setThickness(thick);
        // Splits the space left beside the label between both sides: a 300 px button with a 200 px
        // label gives 50 px each side.
        int paddingInt = (int) ((randomButton.getWidth() - btnWidth) / 2F);
        view.setPadding(paddingInt, 0, paddingInt, 0);

        randomButton.setOnClickListener(v -> {
            // This call only checks that the list is non-empty; the addon shown comes from the
            // second call in onStart, so the two calls can pick different entries.
            if (modRandomItem() != null) {
                // The card fades out over 300 ms, and its content is swapped as the fade-in
                // starts, so the change happens while the card is invisible.
                ViewAnimator
                        .animate(cardView)
                        .alpha(1, 0)
                        .duration(300)
                        .onStop(() -> {

                        })
                        .thenAnimate(cardView)
                        .onStart(() -> {
                            modModel = modRandomItem();
                            // The placeholder drawable is shown until the image at the addon's URL
                            // has loaded.
                            Glide.with(container.getContext())
                                    .load(modModel.getModImage())
                                    .placeholder(R.drawable.placeholder).into(imageAddon);
                            addonDiscription.setText(modModel.getModDescription());
                            addonName.setText(modModel.getModName());
                        })
                        .alpha(0, 1)
                        .duration(300)
                        .start();
            } else {
                Toast.makeText(getContext(), getString(R.string.addon_not_loaded), Toast.LENGTH_SHORT).show();
            }
        });
        cardView.setOnClickListener(v -> {

            // The ad path runs only when an ad is ready and addonIsLoaded holds; otherwise
            // openAddonPage runs directly, and it shows an error dialog itself when the extras are
            // empty.
            if (interstitialAd.isLoaded() && addonIsLoaded()) {


                randomButton.setText("");
                progress = 0;

                randomButton.startAnimation();


                // Both clicks stay off for the two seconds, so neither a new shuffle nor a second
                // timer can start while the fill runs.
                randomButton.setClickable(false);
                cardView.setClickable(false);
                // Fill the button's progress over two seconds, then show the ad
                countDownTimer = new CountDownTimer(2000, 20) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        try {
                            progress = (int) (2000 - millisUntilFinished) / 20;
                            randomButton.setProgress(progress);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Log.d("Error", "In SomeReson tv might be null");
                        }

                    }

                    @Override
                    public void onFinish() {

                        randomButton.stopAnimation();
                        randomButton.setText(getString(R.string.btn_random));
                        randomButton.setClickable(true);
                        cardView.setClickable(true);
                        // The page is not opened here; onAdClosed opens it after the ad is
                        // dismissed.
                        interstitialAd.show();


                    }
                };
                countDownTimer.start();

            } else {
                if (getContext() != null) {
                    openAddonPage(getContext());
                } else {
                    Log.i("TAG", "onCreateView: Error while open addon page");
                }
            }


        });

        return view;
    }

    /**
     * True when any one of five extras is non-null; mod_name is not checked, and a fresh intent is
     * built for each test.
     */
    private boolean addonIsLoaded() {
        return sendDataToActivity().getExtras().getString("mod_image") != null || sendDataToActivity().getExtras().getString("mod_disc") != null ||
                sendDataToActivity().getExtras().getString("mod_linkR") != null || sendDataToActivity().getExtras().getString("mod_linkB") != null || sendDataToActivity().getExtras().getString("id") != null;
    }

    /**
     * Builds an explicit intent to AddonActivity that carries all six fields of modModel under
     * these string keys.
     */
    private Intent sendDataToActivity() {
        Intent intent =
                new Intent(getContext(), AddonActivity.class);
        intent.putExtra("mod_image", modModel.getModImage());


        intent.putExtra("mod_disc", modModel.getModDescription());
        intent.putExtra("mod_linkR", modModel.getModLinkR());
        intent.putExtra("mod_linkB", modModel.getModLinkB());
        intent.putExtra("mod_name", modModel.getModName());
        intent.putExtra("id", modModel.getAddonId());


        return intent;
    }

    /**
     * Refuses to open the page, and shows an alert dialog instead, when the image, description and
     * both links are all null; id and name are not checked.
     */
    private void openAddonPage(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The strings are the transition names that the scene animation pairs these three
            // views with.
            Pair[] pair = new Pair[3];
            pair[0] = new Pair<>(imageAddon, "addon_image_transition");
            pair[1] = new Pair<>(addonDiscription, "addon_discription_transition");
            pair[2] = new Pair<>(addonName, "addon_name_transition");
            ActivityOptions activityOptions =
                    ActivityOptions.makeSceneTransitionAnimation(getActivity(), pair);


            if (sendDataToActivity().getExtras().getString("mod_image") == null && sendDataToActivity().getExtras().getString("mod_disc") == null &&
                    sendDataToActivity().getExtras().getString("mod_linkR") == null && sendDataToActivity().getExtras().getString("mod_linkB") == null) {


                if (getContext() != null) {

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                    builder.setMessage(getString(R.string.alert_error_masg))
                            .setTitle(getString(R.string.addon_error_title_alert))
                            .setPositiveButton(getString(android.R.string.ok),
                                    (dialog, which) -> dialog.dismiss()).show();
                }
            } else {


                // Passing the options bundle makes the three views animate into the new screen.
                context.startActivity(sendDataToActivity(), activityOptions.toBundle());
            }
        } else {
            if (sendDataToActivity().getExtras().getString("mod_image") == null && sendDataToActivity().getExtras().getString("mod_disc") == null &&
                    sendDataToActivity().getExtras().getString("mod_linkR") == null && sendDataToActivity().getExtras().getString("mod_linkB") == null) {

                if (getContext() != null) {

                    MaterialAlertDialogBuilder builder =
                            new MaterialAlertDialogBuilder(
                                    getContext());
                    builder.setMessage(getString(R.string.alert_error_masg))
                            .setTitle(getString(R.string.addon_error_title_alert))
                            .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss()).show();
                }
            } else {
                // Below Lollipop the page opens without a shared-element transition.
                context.startActivity(sendDataToActivity());
            }


        }
    }

    private void disableRandomButton(Context context) {
        // With a null context nothing changes, because the colour lookup needs one.
        if (context != null) {
            randomButton.setEnabled(false);
            randomButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white_gray));
        }
    }

    private void enableRandomButton(Context context) {
        if (context != null) {
            randomButton.setEnabled(true);
            randomButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * Sends a GET request and builds one AddonModel per object in the addonlist array; a missing
     * key makes getString throw, which reaches onFail. Network errors are only printed, so the
     * callback then gets neither onSuccess nor onFail.
     */
    private void jsonParse(OnJsonCompleted onJsonCompleted) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSON_URL, null,
                response -> {
                    try {
                        JSONArray addonJsonArr = response.getJSONArray("addonlist");
                        addonList.clear();
                        for (int l = 0; l < addonJsonArr.length(); l++) {
                            JSONObject addonObject = addonJsonArr.getJSONObject(l);


                            AddonModel addonModel = new AddonModel();
                            addonModel.setAddonId(addonObject.getString("id"));
                            addonModel.setModName(addonObject.getString("addonname"));
                            addonModel.setModImage(addonObject.getString("addonimageurl"));
                            addonModel.setModDescription(addonObject.getString("addondiscription"));
                            addonModel.setModLinkB(addonObject.getString("addonLinkB"));
                            addonModel.setModLinkR(addonObject.getString("addonLinkR"));
                            addonList.add(addonModel);


                        }
                        onJsonCompleted.onSuccess(addonList);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        onJsonCompleted.onFail(e.toString());
                    }
                }, Throwable::printStackTrace);
        requestQueue.add(jsonObjectRequest);
    }

    private AddonModel modRandomItem() {
        // Picks uniformly from the list, or returns null while it is empty, for example before the
        // first fetch completes.
        if (addonList.size() != 0) {
            int rand = random.nextInt(addonList.size());
            return addonList.get(rand);
        } else {
            return null;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running two-second fill ends with the fragment, before it can show the ad.
        if (countDownTimer != null) countDownTimer.cancel();
        getContext().unregisterReceiver(networkStateReceiver);

        unbinder.unbind();
    }

}
