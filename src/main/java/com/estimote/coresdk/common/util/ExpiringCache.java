package com.estimote.coresdk.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps track of elements, along with a timeout length. Returns stored values until they
 * expire. Once an element expires, it will be transparently reloaded via the supplied
 * {@link ExpiringCache.Loader}.
 */
public class ExpiringCache<K, V> {

    public interface Loader<K, V> {
        void load(K key, Callback<V> callback);
    }

    public interface Callback<V> {
        public void onLoaded(V value);
        public void onFailure();
    }

    /**
     * Collects the callbacks waiting on one in-flight load so that the loader runs only once per
     * key.
     */
    private static class PendingLoad<V> {
        public final List<Callback<V>> callbacks;
        public final ReadWriteLock lock;

        public PendingLoad(List<Callback<V>> callbacks) {
            this.callbacks = callbacks;
            this.lock = new ReentrantReadWriteLock();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PendingLoad that = (PendingLoad) o;

            return callbacks != null ? callbacks.equals(that.callbacks) : that.callbacks == null;

        }

        @Override
        public int hashCode() {
            return callbacks != null ? callbacks.hashCode() : 0;
        }
    }

    private static class CacheEntry<K, V> {
        K key;
        V value;

        long createdAtMillis;
        /**
         * Stays null until the first cache hit, so an entry that has never been read expires only
         * by age.
         */
        Long lastAccessMillis;

    }

    private ConcurrentHashMap<K, CacheEntry<K, V>> entries = new ConcurrentHashMap<>();
    private ConcurrentHashMap<K, PendingLoad<V>> pendingLoads = new ConcurrentHashMap<>();

    private Loader<K, V> loader;
    /**
     * Also serves as the minimum interval between eviction sweeps triggered by get.
     */
    private long loadTimeoutMillis = TimeUnit.SECONDS.toMillis(30);
    private long entryMaxAgeMillis = TimeUnit.MINUTES.toMillis(10);
    private long idleTimeoutMillis = TimeUnit.MINUTES.toMillis(3);

    private Long lastCleanupTime;

    public ExpiringCache(Loader<K, V> loader) {
        this.loader = loader;
    }

    /**
     * Evicts all expired entries, according to the {@link #idleTimeoutMillis} and
     * {@link #entryMaxAgeMillis} settings.
     */
    public void evictExpired() {
        Set<K> expiredKeys = new HashSet<>();
        long now = System.currentTimeMillis();
        for (CacheEntry<K, V> entry : entries.values()) {
            Long idleTime = entry.lastAccessMillis != null ? now - entry.lastAccessMillis : null;
            long age = now - entry.createdAtMillis;
            // An entry expires after 3 minutes without a read or 10 minutes after creation,
            // whichever comes first. For example, one read every minute still expires at 10
            // minutes.
            if ((idleTime != null && idleTime > idleTimeoutMillis) || age > entryMaxAgeMillis) {
                expiredKeys.add(entry.key);
            }
        }
        entries.keySet().removeAll(expiredKeys);
    }

    /**
     * Retrieves a value from the cache through the given {@link Callback}.
     * Note that this is not a blocking method. Retrieval of the value is asynchronous,
     * and the value will be passed to the callback, once it becomes available.
     * @param key The key
     * @param callback A {@link Callback} to retrieve the value as
     */
    public void get(final K key, Callback<V> callback) {

        CacheEntry<K, V> entry = entries.get(key);
        long now = System.currentTimeMillis();

        // Eviction runs lazily during get, at most once every 30 seconds. An entry that has
        // expired but not yet been swept is still returned.
        if (lastCleanupTime == null || now - lastCleanupTime > loadTimeoutMillis) {
            evictExpired();
            lastCleanupTime = now;
        }

        if (entry != null) {

            // A hit calls the callback synchronously on the calling thread, before the access time
            // is updated.
            callback.onLoaded(entry.value);
            entry.lastAccessMillis = System.currentTimeMillis();

        } else {

            final PendingLoad<V> pending = pendingLoads.get(key);

            if (pending == null) {
                final PendingLoad<V> newPending = new PendingLoad<V>(
                        Collections.synchronizedList(new ArrayList<Callback<V>>())
                );

                newPending.callbacks.add(callback);

                Callback<V> callbackAllInterested = new Callback<V>() {
                    @Override
                    public void onLoaded(V value) {
                        CacheEntry<K, V> entry = new CacheEntry<>();
                        entry.key = key;
                        entry.value = value;
                        entry.createdAtMillis = System.currentTimeMillis();
                        // The entry is stored before the waiting callbacks run, so a get arriving
                        // during delivery is a hit rather than a new load.
                        entries.put(key, entry);
                        newPending.lock.writeLock().lock();
                        try {
                            for (Callback<V> callback : newPending.callbacks) {
                                callback.onLoaded(value);
                            }
                            // The pending load is removed while the write lock is held, so a
                            // callback added under that same lock is either notified or finds no
                            // pending load.
                            pendingLoads.remove(key);
                        } finally {
                            newPending.lock.writeLock().unlock();
                        }

                    }

                    @Override
                    public void onFailure() {
                        // A failure caches nothing, and the next get for this key starts a fresh
                        // load.
                        newPending.lock.writeLock().lock();
                        try {
                            for (Callback<V> callback : newPending.callbacks) {
                                callback.onFailure();
                            }
                            pendingLoads.remove(key);
                        } finally {
                            newPending.lock.writeLock().unlock();
                        }
                    }
                };

                // The pending load must be registered before load runs, because the loader may
                // call back synchronously and remove it.
                pendingLoads.put(key, newPending);
                loader.load(key, callbackAllInterested);
            } else {
                // Joins a load that is already in flight; this callback is notified when that load
                // finishes. A load that finished before the lock was taken is no longer pending,
                // and the get starts over.
                boolean joined;
                pending.lock.writeLock().lock();
                try {
                    joined = pendingLoads.get(key) == pending;
                    if (joined) {
                        pending.callbacks.add(callback);
                    }
                } finally {
                    pending.lock.writeLock().unlock();
                }
                if (!joined) {
                    get(key, callback);
                }
            }
        }
    }

}
