/*
 * Holds one add-on as a Realm record: an id, an image, a name, a description and two link strings,
 * with plain getters and setters. Both store classes save, load and delete these records.
 */
package com.white.sails.addonsinstallerpro.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AddonModel extends RealmObject {

    /**
     * Unique key: copyToRealmOrUpdate replaces rows with the same value, and delete queries by the
     * field name "addonId", so renaming this field breaks that query.
     */
    @PrimaryKey
    private String addonId;
    private String modImage;
    private String modName;
    private String modDescription;
    private String modLinkR;
    private String modLinkB;

    /**
     * Realm needs this public no-argument constructor to create instances when it reads records
     * back.
     */
    public AddonModel() {

    }

    public String getAddonId() {
        return addonId;
    }

    public void setAddonId(String addonId) {
        this.addonId = addonId;
    }

    public void setModImage(String modImage) {
        this.modImage = modImage;
    }

    public void setModName(String modName) {
        this.modName = modName;
    }

    public void setModDescription(String modDescription) {
        this.modDescription = modDescription;
    }

    public void setModLinkR(String modLinkR) {
        this.modLinkR = modLinkR;
    }

    public void setModLinkB(String modLinkB) {
        this.modLinkB = modLinkB;
    }

    public String getModImage() {
        return modImage;
    }

    public String getModName() {
        return modName;
    }

    public String getModDescription() {
        return modDescription;
    }

    public String getModLinkR() {
        return modLinkR;
    }

    public String getModLinkB() {
        return modLinkB;
    }

}
