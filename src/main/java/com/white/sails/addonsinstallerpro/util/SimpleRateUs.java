/*
 * Shows a rating dialog whose RatingBar comes from a layout chosen by the caller. On Yes, a rating
 * of 3 or less opens an email compose screen, and a higher rating opens the app's store listing.
 * raitnig decides whether to show the dialog from "choise" in the activity's preferences (1 yes, 2
 * no, 3 later, 0 or absent never answered) and from "launch" and "click" in "MyPref".
 * rateWithoutPreference shows the same dialog without reading or writing any stored state.
 */
package com.white.sails.addonsinstallerpro.util;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.white.sails.addonsinstallerpro.R;

public class SimpleRateUs {
    private LayoutInflater inflater;
    private Activity activity;
    private String mRateText;
    private int mRbId;
    private int mRbLayout;
    private String mPackageName;

    public SimpleRateUs(LayoutInflater inflater, Activity activity, String mRateText, int mRbId, int mRbLayout, String mPackageName) {
        this.inflater = inflater;
        this.activity = activity;
        this.mRateText = mRateText;
        this.mRbId = mRbId;
        this.mRbLayout = mRbLayout;
        this.mPackageName = mPackageName;
    }

    /**
     * Each button stores its own "choise" value, and raitnig uses that value to decide whether the
     * dialog appears again.
     */
    private void rateAplication() {

        MaterialAlertDialogBuilder rateDialog = new MaterialAlertDialogBuilder(activity);
        rateDialog.setMessage(mRateText);
        rateDialog.setTitle(activity.getString(R.string.rate_title));

        // The view is inflated with no parent, since the dialog attaches it via setView.
        View view = inflater.inflate(mRbLayout, null);
        RatingBar bar = view.findViewById(mRbId);
        rateDialog.setView(view);
        rateDialog.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
            activity.getPreferences(MODE_PRIVATE).edit().putInt("choise", 1).apply();
            // getRating is a float, so 3.0 goes to email and 3.5 goes to the store.
            if(bar.getRating() <= 3 ) {
                try{
                    activity.startActivity(new Intent(Intent.ACTION_SEND)
                        .setType("message/rfc822")
                        .putExtra(Intent.EXTRA_EMAIL  , new String[]{activity.getString(R.string.e_mail)})
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " COMPLAINT")
                        .putExtra(Intent.EXTRA_TEXT   , activity.getString(R.string.dcribe_problem_text)));
                }
                catch (ActivityNotFoundException e) {
                    // When no app can handle the email intent, nothing opens and the choice of 1
                    // stays stored.
                    e.printStackTrace();
                }
            } else {
                // Without a handler for the store URI, the store's web page opens instead.
                openMarket(activity, activity.getString(R.string.market_site), activity.getString(R.string.market_app));
            }
        });
        rateDialog.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> {
            activity.getPreferences(MODE_PRIVATE).edit().putInt("choise", 2).apply();
            dialog.dismiss();
        });
        rateDialog.setNeutralButton(activity.getString(R.string.later), (dialog, which) -> {
            activity.getPreferences(MODE_PRIVATE).edit().putInt("choise", 3).apply();
            // "Later" also clears "click" in "MyPref", which the "choise" 3 case of raitnig
            // requires to be true.
            activity.getSharedPreferences("MyPref", MODE_PRIVATE).edit().putBoolean("click", false).apply();
        });

        rateDialog.show();
    }

    /**
     * Shows the dialog for choice 0 or 2 on every call and never for 1. For 3, "launch" must
     * divide by 3 and "click" must be true: launch 9 gives 0 and passes, launch 10 gives 1 and
     * fails. An absent "launch" defaults to 72, which passes.
     */
    public void raitnig() {
        if (activity.getPreferences(MODE_PRIVATE).getInt("choise", 0) == 2) {
            rateAplication();
        }
        if (activity.getPreferences(MODE_PRIVATE).getInt("choise", 0) == 3) {
            if (activity.getSharedPreferences("MyPref", MODE_PRIVATE).getInt("launch", 72) % 3 == 0 && activity.getSharedPreferences("MyPref", MODE_PRIVATE).getBoolean("click", false)) {
                rateAplication();
            }
        }
        if (activity.getPreferences(MODE_PRIVATE).getInt("choise", 0) == 0) {
            rateAplication();
        }
    }

    /**
     * Writes no preferences, so the user's answer here does not affect raitnig.
     */
    public void rateWithoutPreference() {
        MaterialAlertDialogBuilder rateDialog = new MaterialAlertDialogBuilder(activity);
        rateDialog.setMessage(mRateText);
        rateDialog.setTitle(activity.getString(R.string.rate_title));

        View view = inflater.inflate(mRbLayout, null);
        RatingBar bar = view.findViewById(mRbId);
        rateDialog.setView(view);
        rateDialog.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
            if(bar.getRating() <= 3) {
                try{
                    activity.startActivity(new Intent(Intent.ACTION_SEND)
                        .setType("message/rfc822")
                        .putExtra(Intent.EXTRA_EMAIL  , new String[]{activity.getString(R.string.e_mail)})
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " COMPLAINT")
                        .putExtra(Intent.EXTRA_TEXT   , activity.getString(R.string.dcribe_problem_text)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                openMarket(activity, activity.getString(R.string.market_site), activity.getString(R.string.market_app));
            }
        });
        rateDialog.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        rateDialog.show();
    }

    /**
     * Builds the URI by appending the package name to the given prefix, trying the app prefix
     * first and the web prefix only when no activity handles the app URI.
     */
    private void openMarket(Context context, String webSite, String applicationPackage){
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(applicationPackage + mPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(webSite + mPackageName)));
        }
    }
}
