/*
 * Keeps a second, separate set of add-on records in its own Realm file, "reminder2.realm", using
 * the same init, read, write and delete flow as FavouriteDataBase. The two classes use different
 * file names, so the same addon id can be stored in both without one replacing the other. Each
 * call opens its own Realm instance, and a null return from init ends in the NullPointerException
 * handlers.
 */
package com.white.sails.addonsinstallerpro.db;

import android.content.Context;
import android.util.Log;

import com.white.sails.addonsinstallerpro.model.AddonModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledDataBase {

    /**
     * Same recovery as the other store: a schema mismatch deletes "reminder2.realm" and reopens it
     * empty, and null is returned if reopening fails.
     */
    private Realm init(Context context) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name("reminder2.realm")
                .modules(new Module())
                .build();
        try {
            return Realm.getInstance(configuration);
        } catch (RealmMigrationNeededException e) {
            try {
                Log.e("TAG", String.valueOf(e));
                //noinspection deprecation
                Realm.deleteRealm(configuration);
                //Realm file has been deleted.
                return Realm.getInstance(configuration);
            } catch (Exception ex) {
                Log.e("TAG", String.valueOf(ex));
            }
        }
        return null;
    }

    public List<AddonModel> read(Context context) {
        Realm realm = init(context);
        try {
            File f = new File(context.getFilesDir(), "reminder2.realm");
            // The query result is returned directly. When realm is null, this line throws, and the
            // catch below returns an empty list.
            List<AddonModel> addons = realm.where(AddonModel.class).findAll();
            Log.d("TAG", String.valueOf(f.length()));
            if (addons == null) {
                return new ArrayList<>();
            } else {
                return addons;
            }

        } catch (NullPointerException e) {
            return new ArrayList<>();
        }
    }

    public void write(Context context, AddonModel addon) {
        Realm realm = init(context);
        File f = new File(context.getFilesDir(), "reminder2.realm");
        try {
            realm.beginTransaction();
            // An existing row with the same addonId is replaced. The object passed in is copied
            // into the Realm rather than attached to it.
            realm.copyToRealmOrUpdate(addon);
            Log.d("TAG", String.valueOf(f.length()));
            realm.commitTransaction();
            realm.close();
        } catch (NullPointerException ignore) {

        }
    }

    public void delete(Context context, String id) {
        Realm realm = init(context);
        File f = new File(context.getFilesDir(), "reminder2.realm");
        try {
            // With no match, addon is null, so no transaction is opened and the Realm is still
            // closed below.
            AddonModel addon = realm.where(AddonModel.class)
                    .equalTo("addonId", id).findFirst();
            if (addon != null) {
                realm.beginTransaction();
                addon.deleteFromRealm();
                realm.commitTransaction();

            }
            Log.d("TAG", String.valueOf(f.length()));
            realm.close();
        } catch (NullPointerException e) {

        }
    }

}
