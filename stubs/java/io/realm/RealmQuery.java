/*
 * Stand-in for Realm's queries (see Realm.java): filters the stored objects of one class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters a fixed list of rows, so its results never update, unlike Realm's live, auto-updating
 * results.
 */
public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        for (E row : rows) {
            Field field = Realm.field(row.getClass(), fieldName);
            if (value == null ? Realm.get(field, row) == null : value.equals(Realm.get(field, row))) {
                matches.add(row);
            }
        }
        return new RealmQuery<>(matches);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
