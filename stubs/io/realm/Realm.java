// Stands in for Realm (io.realm): Realm's core is native Android code that cannot load on the JVM.
// An in-memory store per configuration name: the managed objects themselves, per class, keyed by
// their @PrimaryKey field; one write transaction at a time, undone as a whole on cancel.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Keeps every object in memory in one Store per configuration name, shared by all threads and
 * instances, so unlike Realm nothing outlives the process and nothing is tied to the thread that
 * opened it; a write transaction takes the Store's lock and snapshots its tables and field values,
 * which cancel puts back.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The context is ignored here, as nothing is ever written to disk.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Store s = STORES.get(defaultConfiguration.name);
        if (s == null) {
            STORES.put(defaultConfiguration.name, s = new Store());
        }
        // Realm ties each instance and its objects to the thread that opened them and throws on
        // use from another thread; here every thread gets the same shared Store.
        return new Realm(s);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    /** Nothing to release: the store outlives its instances, as Realm's file does. */
    public void close() {
    }

    /** Queries read the store directly, so there is never a newer version to move to. */
    public void refresh() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store.lock.isHeldByCurrentThread()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs on the calling thread's looper once the current work is done (Realm runs it on a
     * background thread and reports through that looper); runs at once on a thread without one.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Runnable run = () -> {
            try {
                new Realm(store).executeTransaction(transaction);
            } catch (Throwable e) {
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            if (onSuccess != null) {
                onSuccess.onSuccess();
            }
        };
        Looper looper = Looper.myLooper();
        if (looper == null) {
            run.run();
        } else {
            new Handler(looper).post(run);
        }
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        // Realm throws IllegalStateException when a listener is added on a thread without a
        // looper; here it is accepted, and commit then calls it directly on the committing thread.
        store.listeners.add(new Listener(this, listener));
    }

    /** Instances on one thread are one Realm, so this drops every listener added on this thread. */
    public void removeAllChangeListeners() {
        store.listeners.removeIf(l -> l.thread == Thread.currentThread());
    }

    public void deleteAll() {
        store.deleteAll();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field pk = primaryKey(clazz);
        if (pk == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " does not have a primary key.");
        }
        E o = newInstance(clazz);
        set(o, pk, primaryKeyValue);
        // The returned object is the stored instance itself, a plain Java object, so setting its
        // fields outside a write transaction changes the store without the IllegalStateException
        // that Realm throws.
        return store.put(o, false, false);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.put(object, false, true);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> r = new ArrayList<>();
        for (E o : objects) {
            r.add(copyToRealm(o));
        }
        return r;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.put(object, true, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> r = new ArrayList<>();
        for (E o : objects) {
            r.add(copyToRealmOrUpdate(o));
        }
        return r;
    }

    public void insert(RealmModel object) {
        store.put(object, false, true);
    }

    public void insertOrUpdate(RealmModel object) {
        store.put(object, true, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) {
            insertOrUpdate(o);
        }
    }

    /** A detached copy: changes to it reach the store only when written back. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        RealmObject o = (RealmObject) object;
        if (o.realm$store == null || !o.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copy(object, newInstance(object.getClass()));
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> r = new ArrayList<>();
        for (E o : objects) {
            r.add(copyFromRealm(o));
        }
        return r;
    }

    private static final class Listener implements Runnable {
        final Thread thread = Thread.currentThread();
        final Looper looper = Looper.myLooper();
        final Realm realm;
        final RealmChangeListener<Realm> listener;

        Listener(Realm realm, RealmChangeListener<Realm> listener) {
            this.realm = realm;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (realm.store.listeners.contains(this)) {
                listener.onChange(realm);
            }
        }
    }

    /** The objects of one configuration. Every method holds its monitor, so threads may share it. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        final List<Listener> listeners = new CopyOnWriteArrayList<>();
        private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        // The state at beginTransaction, put back by cancel
        private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
        private Map<RealmObject, Object[]> savedValues;

        private void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        void begin() {
            if (lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            lock.lock();
            synchronized (this) {
                savedTables = new HashMap<>();
                savedValues = new IdentityHashMap<>();
                for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> t : tables.entrySet()) {
                    savedTables.put(t.getKey(), new LinkedHashMap<>(t.getValue()));
                    for (RealmObject o : t.getValue().values()) {
                        savedValues.put(o, values(o));
                    }
                }
            }
        }

        void commit() {
            checkInTransaction();
            synchronized (this) {
                savedTables = null;
                savedValues = null;
            }
            lock.unlock();
            for (Listener l : listeners) {
                if (l.thread == Thread.currentThread() || l.looper == null) {
                    l.run();
                } else {
                    new Handler(l.looper).post(l);
                }
            }
        }

        void cancel() {
            checkInTransaction();
            synchronized (this) {
                tables = savedTables;
                for (Map.Entry<RealmObject, Object[]> e : savedValues.entrySet()) {
                    setValues(e.getKey(), e.getValue());
                }
                savedTables = null;
                savedValues = null;
            }
            lock.unlock();
        }

        synchronized List<RealmObject> all(Class<?> clazz) {
            LinkedHashMap<Object, RealmObject> t = tables.get(clazz);
            return t == null ? new ArrayList<>() : new ArrayList<>(t.values());
        }

        synchronized boolean holds(RealmObject o) {
            LinkedHashMap<Object, RealmObject> t = tables.get(o.getClass());
            return o.realm$store == this && t != null && t.get(o.realm$key) == o;
        }

        /**
         * Stores object (copy) or a copy of it; with update an object of the same primary key is
         * overwritten in place, otherwise it is an error.
         */
        @SuppressWarnings("unchecked")
        synchronized <E> E put(E object, boolean update, boolean copy) {
            checkInTransaction();
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            RealmObject o = (RealmObject) object;
            if (holds(o)) {
                return object;
            }
            Class<?> clazz = o.getClass();
            Field pk = primaryKey(clazz);
            if (update && pk == null) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
            }
            Object key = pk == null ? new Object() : get(o, pk);
            LinkedHashMap<Object, RealmObject> t = tables.get(clazz);
            if (t == null) {
                tables.put(clazz, t = new LinkedHashMap<>());
            }
            RealmObject old = t.get(key);
            if (old != null) {
                if (!update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
                }
                return (E) copy(o, old);
            }
            RealmObject m = copy ? copy(o, newInstance(o.getClass())) : o;
            m.realm$store = this;
            m.realm$key = key;
            t.put(key, m);
            return (E) m;
        }

        synchronized void remove(RealmObject o) {
            checkInTransaction();
            if (!holds(o)) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            tables.get(o.getClass()).remove(o.realm$key);
        }

        synchronized void deleteAll() {
            checkInTransaction();
            tables.clear();
        }
    }

    // Reflection over the stored fields: those of the model class and its superclasses below
    // RealmObject, less static, transient and @Ignore ones.

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static List<Field> fields(Class<?> clazz) {
        List<Field> r = FIELDS.get(clazz);
        if (r == null) {
            r = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()
                            && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        r.add(f);
                    }
                }
            }
            FIELDS.put(clazz, r);
        }
        return r;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object o, Field f, Object value) {
        Class<?> t = f.getType();
        if (value instanceof Number && (t == int.class || t == Integer.class)) {
            value = ((Number) value).intValue();
        } else if (value instanceof Number && (t == long.class || t == Long.class)) {
            value = ((Number) value).longValue();
        }
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(Object o) {
        List<Field> fs = fields(o.getClass());
        Object[] v = new Object[fs.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = get(o, fs.get(i));
        }
        return v;
    }

    private static void setValues(Object o, Object[] v) {
        List<Field> fs = fields(o.getClass());
        for (int i = 0; i < v.length; i++) {
            set(o, fs.get(i), v[i]);
        }
    }

    private static <E> E copy(Object from, E to) {
        setValues(to, values(from));
        return to;
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<?> clazz) {
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return (E) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model needs a no-argument constructor: " + clazz, e);
        }
    }
}
