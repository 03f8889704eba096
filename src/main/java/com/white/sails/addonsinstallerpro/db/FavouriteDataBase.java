/*
 * Keeps a set of add-on records in a Realm file named "reminder.realm", opening a new Realm
 * instance on every call. Each public method first calls init, which rebuilds the file when the
 * stored schema no longer matches. read returns every stored record, write inserts or replaces one
 * record by its primary key, and delete removes one record by id. When init returns null, the
 * NullPointerException from using it is caught, so read returns an empty list and write and delete
 * do nothing.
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

public class FavouriteDataBase {
    /**
     * Realm.init runs first so the library has a Context before the configuration is built. On a
     * schema mismatch the file is deleted and reopened empty, which drops all stored records; if
     * that second open also fails, null is returned.
     */
    private Realm init(Context context) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name("reminder.realm")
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
            File f = new File(context.getFilesDir(), "default.realm");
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
        try {
            realm.beginTransaction();
            // Because addonId is the primary key, an addon whose id is already stored overwrites
            // that row instead of adding a second one.
            realm.copyToRealmOrUpdate(addon);
            realm.commitTransaction();
            realm.close();

        } catch (NullPointerException ignore) {

        }
    }

    public void delete(Context context, String id) {
        Realm realm = init(context);
        File f = new File(context.getFilesDir(), "reminder.realm");
        try {
            // findFirst gives null when no record has this id, so an unknown id starts no
            // transaction and the method only logs and closes.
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
