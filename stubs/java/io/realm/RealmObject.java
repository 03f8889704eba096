/*
 * Stand-in for Realm's base class of stored objects (see Realm.java). An object read from or
 * copied into a Realm belongs to it and can be deleted from it.
 */
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not stored in a Realm.");
        }
        realm.delete(this);
    }
}
