/*
 * Stand-in for Realm's configuration (see Realm.java): names the file in the app's files dir
 * that a Realm reads and writes. Only the members that the app calls.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File file() {
        return file;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";

        public Builder() {
            directory = Realm.context().getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Every RealmObject class may be stored, as with a module of all classes. */
        public Builder modules(Object module) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name));
        }
    }
}
