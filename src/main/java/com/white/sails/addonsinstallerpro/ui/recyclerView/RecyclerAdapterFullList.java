/*
 * Lists addons with a name, description, image and heart icon. The user can filter the list by
 * text, open an addon by tapping its row, toggle a favourite with the heart, and swipe away
 * installed addons. mAddonsList is the full list, used as the filter source and to map rows to
 * favourite indexes. mAddonsListFiltered is the list on screen. Each bind reads the favourites and
 * installed databases to colour the heart, and each swipe reads them again to decide whether
 * deletion is allowed. A confirmed deletion removes the row, reports whether the list is now
 * empty, deletes the database entry on a background thread and deletes the pack files.
 */
package com.white.sails.addonsinstallerpro.ui.recyclerView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.db.FavouriteDataBase;
import com.white.sails.addonsinstallerpro.db.InstalledDataBase;
import com.white.sails.addonsinstallerpro.model.AddonModel;
import com.white.sails.addonsinstallerpro.util.interfaces.OnAddonsFavouriteIconClickListener;
import com.white.sails.addonsinstallerpro.util.interfaces.OnItemRecycleClick;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

public class RecyclerAdapterFullList extends RecyclerView.Adapter<RecyclerAdapterFullList.Holder> implements Filterable {
    private OnAddonsFavouriteIconClickListener listener;
    private Activity activity;
    /**
     * The rows on screen; every position the adapter receives indexes this list.
     */
    private ArrayList<AddonModel> mAddonsListFiltered;
    /**
     * The unfiltered source, searched by the filter and by indexOf when a heart is clicked.
     */
    private ArrayList<AddonModel> mAddonsList;
    private FavouriteDataBase realmEditorFavourite;
    private InstalledDataBase installedDataBase;
    private OnItemRecycleClick mOnItemRecycleClick;
    /**
     * Must be set before a deletion is confirmed, because the positive button calls it without a
     * null check.
     */
    private OnRecyclerListEmpty onRecyclerListEmpty;


    public void setOnRecyclerListEmpty(OnRecyclerListEmpty onRecyclerListEmpty) {
        this.onRecyclerListEmpty = onRecyclerListEmpty;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public RecyclerAdapterFullList(OnAddonsFavouriteIconClickListener listener, Activity activity, ArrayList<AddonModel> mAddonsListFiltered, OnItemRecycleClick onItemRecycleClick) {
        this.listener = listener;
        this.activity = activity;
        this.mAddonsListFiltered = mAddonsListFiltered;
        // Both fields point to the same list object until publishResults replaces
        // mAddonsListFiltered. Until then, a removal from one also shrinks the other.
        this.mAddonsList = mAddonsListFiltered;
        realmEditorFavourite = new FavouriteDataBase();
        installedDataBase = new InstalledDataBase();
        this.mOnItemRecycleClick = onItemRecycleClick;

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_full_list, parent, false);
        return new Holder(view, mOnItemRecycleClick);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        AddonModel addonModel = mAddonsListFiltered.get(position);
        // A null name or description leaves the view's text unchanged, so a recycled row keeps
        // what it showed before.
        if (addonModel.getModName() != null) {
            holder.addonName.setText(addonModel.getModName());
        }
        if (addonModel.getModDescription() != null) {
            holder.addonDisc.setText(addonModel.getModDescription());
        }
        if (addonModel.getModImage() != null) {
            // Glide shows a spinning progress drawable while loading and the placeholder drawable
            // if loading fails.
            Glide.with(activity)
                    .load(addonModel.getModImage())
                    .error(R.drawable.placeholder)
                    .placeholder(progressDrawable(activity))
                    .into(holder.imageRecycler);
        }


        applyImportant(holder, addonModel);

        // position is captured at bind time. indexOf then maps the row to its index in the full
        // list by equals. The listener runs inside a transaction on the default Realm, which is
        // committed and closed afterwards.
        holder.recyclerFav.setOnClickListener(v -> {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            listener.onIconImportantClicked(mAddonsList.indexOf(mAddonsListFiltered.get(position)));
            realm.commitTransaction();
            realm.close();

        });

    }

    /**
     * A new started spinner is made for each bind. The stroke of 5 and radius of 15 are in pixels.
     */
    private CircularProgressDrawable progressDrawable(Context context) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(15f);
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));
        circularProgressDrawable.start();
        return circularProgressDrawable;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mAddonsListFiltered == null ? 0 : mAddonsListFiltered.size();
    }

    /**
     * The class is inner, not static, so onClick can read the adapter's current filtered list.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.imager_recycler)
        ImageView imageRecycler;
        @BindView(R.id.recycler_name)
        TextView addonName;
        @BindView(R.id.recycler_discription)
        TextView addonDisc;
        @BindView(R.id.recycler_fav)
        ImageView recyclerFav;
        OnItemRecycleClick onItemRecycleClick;


        private Holder(@NonNull View itemView, OnItemRecycleClick onItemRecycleClick) {
            super(itemView);
            // Fills the @BindView fields through the binding class; this must happen before any
            // field is used.
            ButterKnife.bind(this, itemView);
            this.onItemRecycleClick = onItemRecycleClick;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows changes to the list made since the
            // bind.
            AddonModel data = mAddonsListFiltered.get(getAdapterPosition());
            onItemRecycleClick.onClick(data, imageRecycler, addonName, addonDisc);

        }
    }

    /**
     * Only installed addons can be removed, after the user confirms in a dialog; for other addons,
     * and when the dialog is dismissed, the swiped row is drawn back.
     */
    void removeItem(int position) {
        // The position comes from the swiped holder and indexes the filtered list.
        AddonModel addonModel = mAddonsListFiltered.get(position);

        // Membership is found by scanning every installed record for a matching id.
        if (isInDbInstalled(addonModel.getAddonId()) && !activity.isFinishing()) {
            if (activity != null) {
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.addon_delete_title))
                        .setMessage(activity.getString(R.string.delete_addon))
                        .setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
                            // Removes the row at the position captured when the dialog was built.
                            // This also shrinks mAddonsList while both fields share one list.
                            mAddonsListFiltered.remove(position);
                            // Rebinds every row, which also draws back any row left swiped out.
                            notifyDataSetChanged();
                            if (mAddonsListFiltered.isEmpty()) {
                                onRecyclerListEmpty.isEmpty(true);
                            } else {
                                onRecyclerListEmpty.isEmpty(false);
                            }

                            // The database delete runs on its own thread, while the file deletion
                            // runs right here on the dialog's callback thread.
                            deleteFromInstalledDB(activity, addonModel.getAddonId());
                            deleteAddon(addonModel);
                        })
                        .setNegativeButton(activity.getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            notifyDataSetChanged();
                        })
                        .setOnCancelListener(dialog -> notifyDataSetChanged()).show();
            }
        } else {
            // Rebinding this row brings the swiped-out view back.
            notifyItemChanged(position);
        }
    }


    /**
     * Both branches set the same heart drawable; only the tint differs, red for a favourite and
     * gray otherwise.
     */
    private void applyImportant(@NonNull Holder holder, AddonModel addonModel) {

        if (isInDbFav(addonModel.getAddonId())) {
            holder.recyclerFav.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.heart_in_activity));
            holder.recyclerFav.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.mtrl_color_red));

        } else {
            holder.recyclerFav.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.heart_in_activity));
            holder.recyclerFav.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_gray));

        }
    }

    /**
     * Reads every stored favourite on each call and returns false when none match or the store is
     * empty. Stored ids must be non-null because equals is called on them.
     */
    private boolean isInDbFav(String id) {
        for (AddonModel addonModel : realmEditorFavourite.read(activity)) {
            if (addonModel.getAddonId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    private boolean isInDbInstalled(String id) {
        for (AddonModel addonModel : installedDataBase.read(activity)) {
            if (addonModel.getAddonId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    private void deleteFromInstalledDB(Context context, String id) {
        // The thread is not joined, so the UI carries on without waiting for the delete.
        new Thread(() -> installedDataBase.delete(context, id)).start();
    }

    @SuppressLint("SdCardPath")
    private void deleteAddon(AddonModel addonModel) {
        // Paths are built from the mod name: a mod named "Foo" maps to resource_packs/Foo.mcpack
        // and behavior_packs/Foo.mcpack. A missing file is skipped, and a failed delete only skips
        // the log line.
        File resorce = new File("/sdcard/games/com.mojang/resource_packs/" + addonModel.getModName() + ".mcpack");
        File behavior = new File("/sdcard/games/com.mojang/behavior_packs/" + addonModel.getModName() + ".mcpack");
        if (resorce.exists()) {
            if (resorce.delete()) {
                Log.i("Delted", "deleteAddon: R");
            }

        }
        if (behavior.exists()) {
            if (behavior.delete()) {
                Log.i("Delted", "deleteAddon: B");
            }
        }

    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // toString is called on constraint, so a null constraint would throw here.
                String charseq = constraint.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query brings back the full list object itself, not a copy.
                if (charseq.isEmpty()) {
                    filterResults.values = mAddonsList;
                } else {
                    ArrayList<AddonModel> filteredResult = new ArrayList<>();
                    for (AddonModel dataModel : mAddonsList) {
                        // The name match ignores case, so "Sky" matches "skyblock". The
                        // description match is case-sensitive against the raw constraint.
                        if ((dataModel.getModName() != null && dataModel.getModName().toLowerCase().contains(charseq.toLowerCase())) || (dataModel.getModDescription() != null && dataModel.getModDescription().contains(constraint))) {
                            filteredResult.add(dataModel);
                        }
                    }

                    // The filtered list is handed to publishResults, which assigns it on the UI
                    // thread.
                    filterResults.values = filteredResult;
                }

                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After a non-empty query this is a new list, so later removals no longer touch
                // mAddonsList.
                mAddonsListFiltered = (ArrayList<AddonModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives true when the last shown row has been removed and false when rows remain.
     */
    public interface OnRecyclerListEmpty {
        void isEmpty(boolean b);
    }
}
