package com.welsavel.sdk.catalog;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of values for a given timeout value.  Each
 * entry is accessed by a key. A {@link ExpiringLruCache} caches its entries for a specified timeout value. Values that
 * have expired, or tail values that exceed the maximum entries specified on the cache will be evicted.  If your
 * cached values hold resources that need to be explicitly released during an eviction, override
 * {@link #entryRemoved}.
 *
 * <p>If a cache miss should be computed, override {@link #create}.
 * Computing values inline eliminates the need to know how the cache is populated.
 *
 * <p>The total maxSize of a cache that calculates caches special values may exceed its maximum. A value is
 * evicted immediately after it is created. This may evict other values from the cache!
 *
 * <p>By default, the cache size is measured in the number of entries. Override
 * {@link #sizeOf} to size the cache in different units.
 *
 * <pre>
 *  int cacheSize = 20000 entries
 *  int timeToLive = 60000 milliseconds - cache will respect this duration
 *  ExpiringLruCache<String, Bitmap> bitmapCache = new ExpiringLruCache<String, Bitmap>(cacheSize, timeToLive) {
 *      protected int sizeOf(String url, ApiCallback array) {
 *          return array.processedProducts().size();
 *      }
 *  }}</pre>
 *
 * @param <K> the class type of the keys in the cache
 * @param <V> the class type of the values in the cache
 */
public class ExpiringLruCache<K, V> {
    /**
     * The LinkedHashMap holding entries in the cache.
     */
    private final LinkedHashMap<K, V> map;

    /**
     * Map of expiration timestamps for each key in map
     */
    private final HashMap<K, Long> expiryTimes;
    /**
     * The size of the cache in units.  Size is the number of entries by default unless
     * sizeOf is overridden.
     */
    private int currentSize;
    /**
     * The max number of units of map entries in the cache.
     */
    private int maxSize;
    /**
     * Timeout value specified in milliseconds.  If an entry have been in the cache
     * for this time, it will be evicted on the next read or write.
     */
    private long timeToLive;

    /**
     * The number of times {@link #get} returned a value.
     */
    private int hitCount;

    /**
     * The number of times {@link #get} returned null or required a new value to be created.
     */
    private int missCount;

    /**
     * The number of times {@link #create(Object)} returned a value.
     */
    private int createCount;

    /**
     * The number of times {@link #put} was called.
     */
    private int putCount;

    /**
     * The number of values that have been evicted.
     */
    private int evictionCount;


    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     * @param time    this is the minimum time an entry should be held in the cache
     */
    public ExpiringLruCache(int maxSize, long time) {
        // A budget of zero or less could never hold an entry, so it is rejected here and in
        // resize.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // Not checked here, unlike setTimeOut: with a time of zero or less, each entry's expiry is
        // at or before now, so get treats it as expired at once.
        this.timeToLive = time;
        // Access order (third argument true) makes iteration run from least to most recently used,
        // so trimToSize evicts from the head and every get or put moves the key to the tail.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
        // Holds one expiry per key in map and is changed under the same lock, so the two maps keep
        // the same key set; eviction order comes only from map.
        this.expiryTimes = new HashMap<K, Long>(0, 0.75f);
    }

    /**
     * Set the maximum size of the cache
     *
     * @param maxSize this is the new maximum size.  If a value less then or equal to zero
     *                is entered, an exception will be thrown. If a trim results in items being evicted
     *                from a cache that calculates values as they are read (given a non-null
     *                return value from create() ), additional items may be also be evicted as the internal
     *                call to trimToSize(maxSize) will operate on a created, but not yet mapped instances.
     */
    public void resize(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }

        // maxSize is written under the lock, but trimming runs after it so entryRemoved callbacks
        // run without the lock.
        synchronized (this) {
            this.maxSize = maxSize;
        }
        trimToSize(maxSize);
        return;
    }

    /**
     * Returns the value for {@code key} if it is currently present in the cache or if it has been added
     * to the cache but hasn't expired.  Times out based on timeToLive in milliseconds.  The method will lazily evict
     * expired entries when an entry is accessed based on its key. If the key is missing, this method
     * will attempt to {@link #create} the value outside the lock.
     * If a value was returned, it is installed into the maxSize after this operation
     * returns.
     *
     * @param key request key value
     * @return V result of cache operation
     */
    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;

        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                // An entry is live only while its expiry is strictly later than now. A key with no
                // recorded expiry reads as 0 and counts as expired. Example: put at 1000 with a
                // 60000 TTL gives 61000; a get at 61000 misses.
                boolean isInflight = (expiryOf(key) > now());
                // cache hit
                if(isInflight) {
                    hitCount++;
                    return mapValue;
                }
                // cache hit, but has expired
                else {
                    // Java monitors are reentrant, so remove can lock again here; its
                    // entryRemoved(false, ...) call runs while this thread still holds the cache
                    // lock. Execution falls through to missCount, so an expired hit counts as one
                    // miss.
                    remove(key);    // drop the expired entry and count a miss
                }
            }
            missCount++;
        }

/*
 * Attempt to create a value. This may take a long time, and the map
 * may be different when create() returns. If a conflicting value was
 * added to the map while create() was working, we leave that value in
 * the map and release the created value.
 */

        V createdValue = create(key);
        if (createdValue == null) {
            return null;
        }

        synchronized (this) {
            createCount++;
            // The new value goes in first; if another thread stored a value while create ran, that
            // earlier value and its expiry are put back below.
            mapValue = map.put(key, createdValue);
            Long time = expiryTimes.put(key, now() + timeToLive);

            if (mapValue != null) {
                // There was a conflict so undo that last put and expiryTime
                map.put(key, mapValue);
                // If the earlier value had no recorded expiry, time is null and is stored as null;
                // expiryOf then reads 0, so that value expires on the next get.
                expiryTimes.put(key, time);
            } else {
                // Size grows only when no value was kept; a kept value was already counted when it
                // was stored.
                currentSize += safeSizeOf(key, createdValue);
            }
        }

        if (mapValue != null) {
            // The created value is discarded and reported with the kept value as newValue, so a
            // subclass can release its resources.
            entryRemoved(false, key, createdValue, mapValue);
            return mapValue;
        } else {
            // A single created value larger than maxSize is evicted by this trim right after being
            // returned.
            trimToSize(maxSize);
            return createdValue;
        }
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of the queue.
     * Updates the time to live value in expiryTimes
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        V previous;
        synchronized (this) {
            putCount++;
            // The new size is added and the old one subtracted, so the net change is the
            // difference. Example: replacing a 5-unit value with an 8-unit one adds 3.
            currentSize += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                currentSize -= safeSizeOf(key, previous);
            }
            // now set the time
            expiryTimes.put(key, now() + timeToLive);
        }

        if (previous != null) {
            // A replacement is reported with evicted false and the new value, which tells it apart
            // from remove and eviction.
            entryRemoved(false, key, previous, value);
        }

        trimToSize(maxSize);
        return previous;
    }

    /**
     * Remove the eldest entries from the cache until the remaining entries will fit.  The size
     * value here is not the number of entries, it is size returned from the subclass override of
     * <code>sizeOf()</code> impl
     *
     * @param maxSize the desired maximum size of the cache.
     */
    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // A negative total, or a nonzero total with no entries, means sizeOf gave
                // different results for the same entry when it was added and when it was removed.
                if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                // The empty-map check ends the loop even for a target of -1, which the size check
                // alone could never meet.
                if (currentSize <= maxSize || map.isEmpty()) {
                    break;
                }

                // With access order the first entry is the least recently used one. Expired
                // entries get no preference here; expiry is enforced only in get.
                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                removeExpiry(key);  // remove any expiry times associated with key
                currentSize -= safeSizeOf(key, value);
                evictionCount++;
            }
            // One callback per evicted entry, made outside the lock and before the next entry is
            // examined.
            entryRemoved(true, key, value, null);
        }
    }

    /**
     * Removes the entry for {@code key} if it exists. Also removes the entry with the key from
     * the expiryTimes map.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            // sync size and expiry removal
            if (previous != null) {
                // The amount subtracted is sizeOf computed now and must equal what was added for
                // this value, or trimToSize reports inconsistent results.
                currentSize -= safeSizeOf(key, previous);
                removeExpiry(key);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }

        return previous;
    }

    /**
     * Called for entries that have been evicted or removed. This method is
     * invoked when a value is evicted to make space, removed by a call to
     * {@link #remove}, or replaced by a call to {@link #put}. The default
     * implementation does nothing.
     * <p/>
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * @param evicted  true if the entry is being removed to make space, false
     *                 if the removal was caused by a {@link #put} or {@link #remove}.
     * @param newValue the new value for {@code key}, if it exists. If non-null,
     *                 this removal was caused by a {@link #put}. Otherwise it was caused by
     *                 an eviction or a {@link #remove}.
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    /**
     * Called after a cache miss to compute a value for the corresponding key.
     * Returns the computed value or null if no value can be computed. The
     * default implementation returns null.
     * <p/>
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     * <p/>
     * <p>If a value for {@code key} exists in the cache when this method
     * returns, the created value will be released with {@link #entryRemoved}
     * and discarded. This can occur when multiple threads request the same key
     * at the same time (causing multiple values to be created), or when one
     * thread calls {@link #put} while another is creating a value for the same
     * key.
     */
    protected V create(K key) {
        return null;
    }

    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        // Zero is allowed. Zero-sized entries free no space when evicted, so only evictAll's -1
        // target removes them by trimming.
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined unit.  The default implementation returns 1 so that maxSize
     * is the maximum number of entries in the cache.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    /**
     * Clear the cache, calling {@link #entryRemoved} on each removed entry.
     */
    public final void evictAll() {
        // currentSize can never go below 0, so a target of -1 keeps evicting until the map is
        // empty.
        trimToSize(-1); // -1 will evict 0-sized elements
    }

    /**
     * For caches that do not override {@link #sizeOf}, this returns the number
     * of entries in the cache. For all other caches, this returns the sum of
     * the sizes of the entries in this cache.
     */
    public final synchronized int size() {
        return currentSize;
    }

    /**
     * For caches that do not override {@link #sizeOf}, this returns the maximum
     * number of entries in the cache. For all other caches, this returns the
     * maximum sum of the sizes of the entries in this cache.
     */
    public final synchronized int maxSize() {
        return maxSize;
    }

    /**
     * Returns the number of times {@link #get} returned a value.
     */
    public final synchronized int hitCount() {
        return hitCount;
    }

    /**
     * Returns the number of times {@link #get} returned null or required a new
     * value to be created.
     */
    public final synchronized int missCount() {
        return missCount;
    }

    /**
     * Returns the number of times {@link #create(Object)} returned a value.
     */
    public final synchronized int createCount() {
        return createCount;
    }

    /**
     * Returns the number of times {@link #put} was called.
     */
    public final synchronized int putCount() {
        return putCount;
    }

    /**
     * Returns the number of values that have been evicted.
     */
    public final synchronized int evictionCount() {
        return evictionCount;
    }

    /**
     * Returns a copy of the current contents of the cache, ordered from least
     * recently accessed to most recently accessed.
     */
    public final synchronized Map<K, V> snapshot() {
        // The copy keeps the source's iteration order, least recently used first; reading it does
        // not change access order in the cache.
        return new LinkedHashMap<K, V>(map);
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer division truncates: 2 hits out of 3 accesses gives 66.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format(Locale.getDefault(), "ExpiringLruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }


    /**
     * @return time since device boot in milliseconds, used to compute and check expiry times
     */
    long now() {
        // elapsedRealtime is monotonic and counts time in deep sleep, so changing the wall clock
        // does not move expiry times.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Gets the expiry time for the specified key.
     *
     * @param key the key used to lookup the expiry time
     * @return the expiry time in milliseconds or 0 if the key is not found
     */
    long expiryOf(K key) {
        // Takes no lock of its own; within this class it is called while get holds the cache lock.
        Long expiryTime = expiryTimes.get(key);
        if(expiryTime == null) {
            return 0;
        }
        return expiryTime;
    }


    /**
     * Remove an expiry time from the collection based on the key
     * @param key identifier for the stored time
     */
    void removeExpiry(K key) {
        expiryTimes.remove(key);
    }



    /**
     * Changes the timeout value thats used by cache to determine if it should be evicted
     *
     * @param t the timeout value
     */
    public synchronized void setTimeOut(long t) {
        // Zero or negative values are ignored. Only entries stored after this call get the new
        // TTL; existing expiry times stay as they are.
        if (t > 0) {
            timeToLive = t;
        }
    }
}
