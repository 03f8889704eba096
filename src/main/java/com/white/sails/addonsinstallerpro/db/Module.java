/*
 * Gives both stores' Realm schemas every RealmObject class in this library module.
 */
package com.white.sails.addonsinstallerpro.db;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, allClasses = true)
class Module {

}
