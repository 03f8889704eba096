/*
 * Stand-in for the Realm database runtime, which runs only on a device (an Android-only native
 * library and a Gradle bytecode plugin). Each configuration is a JSON file in the app's files dir
 * that holds the fields of every stored object by class. getInstance reads the file,
 * copyToRealmOrUpdate inserts or replaces by the @PrimaryKey field, and commitTransaction writes
 * the file back. Only the members that the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    /** One writer at a time, as in Realm; the same thread may open nested transactions. */
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static Context applicationContext;

    private final File file;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private boolean inTransaction;

    private Realm(File file) {
        this.file = file;
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static Context context() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        }
        return applicationContext;
    }

    public static Realm getDefaultInstance() {
        return getInstance(new RealmConfiguration.Builder().build());
    }

    /**
     * Each call makes a new instance holding a snapshot of the file; Realm itself caches instances
     * per thread and configuration and counts references to them.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = new Realm(configuration.file());
        realm.load();
        return realm;
    }

    /**
     * Deletes the file even while instances are open; Realm throws IllegalStateException in that
     * case.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return !configuration.file().exists() || configuration.file().delete();
    }

    /**
     * The query sees a copy of the rows as loaded at this moment; Realm's results are live and can
     * update as the data changes.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(clazz)) {
            rows.add(clazz.cast(row));
        }
        return new RealmQuery<>(rows);
    }

    public void beginTransaction() {
        WRITE_LOCK.lock();
        load();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        save();
        inTransaction = false;
        WRITE_LOCK.unlock();
    }

    /** Ends this instance; a transaction still open is dropped unsaved, as in Realm. */
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            WRITE_LOCK.unlock();
        }
    }

    /**
     * Returns a plain object kept in this instance's table, not a managed object as Realm returns.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
        }
        Object id = get(key, object);
        table(object.getClass()).removeIf(row -> id != null && id.equals(get(key, row)));
        @SuppressWarnings("unchecked")
        E copy = (E) fromJson(object.getClass(), toJson(object));
        table(object.getClass()).add(copy);
        return copy;
    }

    /** The row with the object's primary key; beginTransaction may have read the rows anew. */
    void delete(RealmObject object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        Object id = key == null ? null : get(key, object);
        table(object.getClass()).removeIf(row -> row == object || (id != null && id.equals(get(key, row))));
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private void load() {
        tables.clear();
        if (!file.exists()) return;
        try {
            JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> names = stored.keys(); names.hasNext(); ) {
                String name = names.next();
                Class<?> clazz = Class.forName(name, true, Realm.class.getClassLoader());
                JSONArray rows = stored.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    table(clazz).add(fromJson(clazz, rows.getJSONObject(i)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + file, e);
        } catch (JSONException | ClassNotFoundException | RuntimeException e) {
            throw new RealmMigrationNeededException(file.getPath(), "The stored schema does not match: " + e);
        }
    }

    private void save() {
        try {
            JSONObject stored = new JSONObject();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject row : table.getValue()) rows.put(toJson(row));
                stored.put(table.getKey().getName(), rows);
            }
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            // Written aside and moved in whole, so a reader on another thread never sees half a file.
            File written = new File(file.getPath() + ".writing");
            Files.write(written.toPath(), stored.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The stored field of that name, as the queries read it. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJson(RealmObject object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                json.put(field.getName(), get(field, object));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private RealmObject fromJson(Class<?> clazz, JSONObject json) {
        try {
            RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                if (json.has(field.getName())) field.set(object, json.get(field.getName()));
            }
            object.realm = this;
            return object;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException("Can't store " + clazz.getName() + ": " + e, e);
        }
    }
}
