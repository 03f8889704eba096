/*
 * Stand-in for Realm's exception (see io/realm/Realm.java): the stored file does not match the
 * classes that the app stores.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String message) {
        super(message + " (" + canonicalRealmPath + ")");
    }
}
