// Stands in for Realm's RealmResults (io.realm): Realm's core is native Android code that cannot
// load on the JVM. A read-only list of the managed objects a query found, as they stood then.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Class<E> clazz, List<E> items) {
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Ascending, nulls first. */
    public RealmResults<E> sort(String fieldName) {
        Field f = Realm.field(clazz, fieldName);
        List<E> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(o -> Realm.get(o, f), RealmQuery::compare));
        return new RealmResults<>(clazz, sorted);
    }

    public boolean deleteAllFromRealm() {
        for (E o : items) {
            ((RealmObject) o).deleteFromRealm();
        }
        boolean any = !items.isEmpty();
        items.clear();
        return any;
    }

    /** Null when empty; a Long for whole-number fields, a Double otherwise, as Realm gives. */
    public Number max(String fieldName) {
        return aggregate(fieldName, 1);
    }

    public Number min(String fieldName) {
        return aggregate(fieldName, -1);
    }

    public Number sum(String fieldName) {
        return aggregate(fieldName, 0);
    }

    private Number aggregate(String fieldName, int sign) {
        Field f = Realm.field(clazz, fieldName);
        Class<?> t = f.getType();
        boolean whole = t != float.class && t != double.class && t != Float.class && t != Double.class;
        Number best = null;
        long sumL = 0;
        double sumD = 0;
        for (E o : items) {
            Number v = (Number) Realm.get(o, f);
            if (v == null) {
                continue;
            }
            sumL += v.longValue();
            sumD += v.doubleValue();
            if (best == null || sign * RealmQuery.compare(v, best) > 0) {
                best = v;
            }
        }
        if (sign == 0) {
            return whole ? (Number) sumL : (Number) sumD;
        }
        return best == null ? null : whole ? (Number) best.longValue() : (Number) best.doubleValue();
    }
}
