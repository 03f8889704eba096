/*
 * Stand-in for Realm's queries (see Realm.java): filters the stored objects of one class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        for (E row : rows) {
            try {
                Field field = row.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                if (value == null ? field.get(row) == null : value.equals(field.get(row))) {
                    matches.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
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
