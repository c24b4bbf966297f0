// Stands in for Realm's RealmQuery (io.realm): Realm's core is native Android code that cannot load
// on the JVM. Conditions are read from the model fields by their Java names; or() splits them into
// groups that are each all true, as Realm ranks AND above OR.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Tests each condition in Java against the stored objects' field values as they stand when findAll
 * runs.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private String sortField;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field f = Realm.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(o -> test.test(Realm.get(o, f)));
        return this;
    }

    /**
     * Values of unlike types fall through to a string comparison, or a Boolean equality check,
     * here, where Realm throws IllegalArgumentException when a condition's type does not match the
     * field's type.
     */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return a.equals(b) ? 0 : 1;
        }
        return a.toString().compareTo(b.toString());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> compare(v, value) != 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(fieldName, v -> compare(v, value) != 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return add(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return add(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        Realm.field(clazz, fieldName);
        sortField = fieldName;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject o : store.all(clazz)) {
            for (List<Predicate<Object>> group : groups) {
                if (group.stream().allMatch(p -> p.test(o))) {
                    found.add((E) o);
                    break;
                }
            }
        }
        RealmResults<E> r = new RealmResults<>(clazz, found);
        return sortField == null ? r : r.sort(sortField);
    }

    public E findFirst() {
        RealmResults<E> r = findAll();
        return r.isEmpty() ? null : r.get(0);
    }

    public long count() {
        return findAll().size();
    }

    public Number max(String fieldName) {
        return findAll().max(fieldName);
    }

    public Number min(String fieldName) {
        return findAll().min(fieldName);
    }
}
