package com.welsavel.sdk.catalog;

import android.text.TextUtils;

import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.request.category.CategoriesResponse;
import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.sdk.catalog.search.BaseSearchCallback;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.sdk.catalog.search.GpSearchRequest;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is used to prefetch searches for popular categories.  For example, if a category has a static query
 * string associated with it, and that category's parent is selected, we can prefetch the associated search query.
 * If and when the user selects that category, a cache hit can be returned immediately.
 *
 * Additionally, the search query for a given UI screen is then used as a hint to prefetch subsequent queries. For
 * example, when the 'Home' items are shown, this then triggers a fetch for the child items in those categories. The
 * responses then are cached.
 *
 * Last, whenever a user requests a search, that query will take the highest priority and will be fetched immediately.
 *
 * The ProductResponseCache is intended to be in memory, never exceed the maxSize product quantity specified, and only
 * hold cached for a short time period.  Its just designed to speed things up.
 */
public class PreFetchManager {
    static final String TAG = PreFetchManager.class.getSimpleName();
    /**
     * Shared by all entries and unique per entry. It breaks ties between equal priorities, so the
     * pending TreeSet never treats two entries as the same element.
     */
    private static AtomicLong sequenceCounter = new AtomicLong(0);
    private static PreFetchManager instance = null;

    // synchronization
    private final Object pauseLock = new Object();
    private final Object threadLock = new Object();                              // protects thread pool
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Guarded by pauseLock; workers check it at the top of each loop.
     */
    private boolean paused = false;

    // work queue
    private final TreeSet<PrefetchEntry> pending = new TreeSet<PrefetchEntry>(new PrefetchComparator());
    /**
     * Keyed by PrefetchEntry.toString(), which is the query plus its priority. Enqueue code locks
     * it before pending, and fetchEntry's finally block removes the key.
     */
    private final TreeMap<String, PrefetchEntry> inFlight = new TreeMap<String, PrefetchEntry>();

    // thread pool
    private final Deque<Thread> threads = new LinkedList<Thread>();
    private final Deque<PrefetchWorker> workers = new LinkedList<PrefetchWorker>();
    private static AtomicLong workerIds = new AtomicLong(0);

    // tuning parameters
    private int threadCount = 3;
    private int maxPending = 10;


    final ProductResponseCache responseCache = new ProductResponseCache();

    static void ensureInstance() {
        if (instance == null) {
            instance = new PreFetchManager();
        }
    }

    public static PreFetchManager getInstance() {
        ensureInstance();
        return instance;
    }

    /**
     * Workers start immediately and block on pending until work is queued.
     */
    private PreFetchManager() {
        // prime the workers
        for(int i = 0; i < threadCount; ++i) {
            PrefetchWorker worker = new PrefetchWorker();
            Thread t = new Thread(worker);
            threads.add(t);
            workers.add(worker);
            t.start();
        }
    }

    /**
     * Customize the maximum pending queue size
     * @param count new value
     */
    void setMaxPending(int count) {
        // Zero or less turns the limit off: enqueue only caps the queue when maxPending is above
        // 0.
        if(count <=0) {
            maxPending = -1;
        }
        else {
            maxPending = count;
        }
    }

    /**
     * Customize the cache size
     * @param count new value
     */
    void setCacheSize(int count) {
        // Zero or less is ignored here because resize would throw on it.
        if(count > 0) {
            responseCache.resize(count);
        }
    }

    /**
     * Customize the cache timeout
     * @param v new value
     */
    void setCacheTimeout(long v) {
        responseCache.setTimeOut(v);
    }

    /**
     * Add or remove the number of threads in the pool
     * @param count device dependent thread count
     */
    void setThreadCount(int count) {
        synchronized(threadLock) {
            if (count <= 0) {
                return;
            }
            if(count == threadCount) {
                return;
            }

            // New workers start at once and join the same pending queue.
            if(count > threadCount) {
                int startAt = threadCount;
                threadCount = count;
                for(int i=startAt; i<threadCount; ++i) {
                    PrefetchWorker worker = new PrefetchWorker();
                    Thread t = new Thread(worker);
                    threads.add(t);
                    workers.add(worker);
                    t.start();
                }
            } else {

                // Shrinking sets the stop flag on the oldest workers and drops their threads from
                // the deque without interrupting them. A worker exits only when it next reaches
                // its stop check, after its current fetch or a wakeup.
                int reduceBy = threadCount - count;
                for(int i=0; i < reduceBy; ++i) {
                    workers.pollFirst().stopped.set(true);
                    threads.pollFirst();
                }
                threadCount = count;
            }
        }
    }

    /**
     * By default this supports all apps, but in some cases the logged in user might not have feature
     * enabled.  This allows the app to shut down internal prefetching activity
     * @param on should prefetching be allowed to run
     */
    void setEnabled(boolean on) {
        // Only notifyCategoriesWasSelected reads this flag; user requests and entries already
        // pending are not affected.
        enabled.set(on);
    }

    /**
     * Class used to fetch search results from server
     */
    class PrefetchWorker implements Runnable {
        AtomicBoolean stopped = new AtomicBoolean(false);
        final long id = PreFetchManager.workerIds.incrementAndGet();

        @Override
        public void run() {
            while(true) {
                try {
                    // block when paused
                    synchronized (pauseLock) {
                        // The pause gate comes before the stop check, so a stopped worker that is
                        // paused exits only after resume.
                        while (paused) {
                            pauseLock.wait();
                        }
                    }
                    if(stopped.get()) {
                        return;
                    }

                    PrefetchEntry e;
                    synchronized (pending) {
                        // The comparator sorts by ascending priority and then sequence. The last
                        // entry is the highest priority, and among equal priorities the most
                        // recently enqueued.
                        e = pending.pollLast();
                        if(e == null) {
                            // wait releases the pending monitor. After waking, the loop re-checks
                            // the pause and stop flags before polling again.
                            pending.wait();
                            continue;
                        }
                    }
                    fetchEntry(e);

                } catch(InterruptedException e) {
                    // The exception is logged and the loop goes on, so an interrupt never stops a
                    // worker.
                    WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    private void fetchEntry(final PrefetchEntry e) {
        CatalogManager manager = getManager(e.environment.getSdk());

        GpCallbackApi cb = null;
        if(e.request != null) {
            cb = e.request.getCallback();
            // The callback is cleared before the blocking call so that only this method reports
            // the result.
            e.request.setGpCallback(null);   // ensure callback won't also get invoked
        }
        try {
            GpSearchRequest request = null;
            // Prefetch entries carry no request, so one is built from the query with defaults.
            if(e.request == null) {
                request = manager.buildWithDefaults(e.query);
            } else {
                request = e.request;
            }

            GpSearch.ResponseApi r = BaseSearchCallback.processAndSerializeSearchResponse(manager, request.blockThreadGetResponse());

            // only cache non jumbo results
            if(responseCache.sizeOf(0, r) < 20000) {
                // sizeOf counts products (the key argument is unused). Responses of 20000 products
                // or more are not cached because they would fill the whole 20000-unit cache.
                responseCache.put(request.hashCode(), r);
            }
            if(e.request != null && cb != null) {
                final GpCallbackApi callback = cb;
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(r);
                    }
                });
            }

        } catch (Exception s) {
            WelsavelSdk.getLogger().e(TAG, s.getMessage(), s);

            // Errors reach the saved callback on the UI thread, the same as success.
            if (cb != null) {
                final GpCallbackApi callback = cb;
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(-2, s.getMessage(), s);
                    }
                });
            }
        }
        finally {
            // Always runs, so the key is freed even after a failure and an equal entry can be
            // queued again.
            synchronized (inFlight) {
                inFlight.remove(e.toString());
            }
        }
    }

    /**
     * This will pause operation until subsequent call to resume
     */
    void pause() {
        synchronized (pauseLock) {
            // Only workers at the top of their loop block; a fetch already running finishes.
            paused = true;
        }
    }

    /**
     * Resume prefetch progress
     */
    void resume() {
        synchronized (pauseLock) {
            paused = false;
            // notifyAll wakes every paused worker, not just one.
            pauseLock.notifyAll();
        }
    }


    /**
     * Convenience method to submit child selection from a category
     *
     * @param env
     * @param category
     */
    public void notifyCategoryWasSelected(Category category, GpEnvironment env) {
        notifyCategoriesWasSelected(category.getChildListNoSideEffects(), env);
    }

    /**
     * Notify the prefetch manager that the provided browse response contains a set of categories
     * to prefetch
     * @param browse
     */
    public void notifyBrowse(CategoriesResponse browse, GpEnvironment env) {
        notifyCategoriesWasSelected(browse.getCategories(), env);
    }

    /**
     * Convenience method to submit list of categories for prefetch.  This method is used as the default entry for
     * category / browse calls. It fires at cache requests for the associated child category's queries (based on priority
     * value), only if that category has a priority between 1 and 99 and a non-empty query.
     *
     * @param list list of categories that will be prefetched
     * @param env environment of the request
     */
    public void notifyCategoriesWasSelected(List<Category> list, GpEnvironment env) {
        if(!enabled.get()) return;
        if(list == null || env == null) return;

        LinkedList<Category> effectiveList = new LinkedList<Category>();

        for(Category c : list) {
            int priority = c.getPriority();
            // Category priorities are limited to 1–99, so they always rank below the user priority
            // of 110.
            if(priority > 0 && priority < 100 && !TextUtils.isEmpty(c.getQuery())) {
                effectiveList.add(c);
            }
        }
        if(effectiveList.isEmpty()) {
            return;
        }

        Iterator<Category> iter = effectiveList.iterator();
        // Lock order is inFlight and then pending, the same as in enqueueUserRequest. fetchEntry
        // and the workers each take only one of these locks.
        synchronized (inFlight) {
            synchronized (pending) {
                while(iter.hasNext()) {
                    Category c = iter.next();
                    enqueue(createEntry(c.getQuery(), env, c.getPriority()));
                }
                // Several entries may have been added, so all waiting workers are woken.
                pending.notifyAll();
            }
        }
    }

    private PrefetchEntry createEntry(String query, GpEnvironment environment, int priority) {
        PrefetchEntry e = new PrefetchEntry(query, priority, environment);
        // Entries whose response is already cached are skipped. This get also updates hit and miss
        // counts and drops an expired response.
        if(responseCache.get(e.requestHash()) != null) {
            return null;
        }
        return e;
    }

    private void enqueue(PrefetchEntry entry) {

        if(entry == null) return;
        String key=entry.toString();
        // throw away the request
        if(inFlight.containsKey(key)) {
            // A duplicate of an entry that is currently being fetched is dropped.
            return;

        } else {

            // user selected requests are never limited
            if(entry.priority != 110 && maxPending > 0 && pending.size() >= maxPending) {

                // our list is full, but only drop requests that were not user selected
                if(pending.first().priority != 110) {
                    // first() is the lowest-priority, oldest entry. If it is a user request (110),
                    // every pending entry is one, nothing is dropped, and the queue grows past
                    // maxPending.
                    PrefetchEntry droppedEntry = pending.pollFirst();
                    // The higher of the two priorities is kept, and on a tie the new entry wins.
                    // Example: the queue is full with a lowest priority of 5 and a 3 arrives; the
                    // 5 is re-added and the 3 is discarded.
                    if(droppedEntry.priority > entry.priority) {
                        entry = droppedEntry;
                    }
                }
            }
            // The dropped entry's sequence is unique, so re-adding it restores its old position.
            pending.add(entry);
        }
    }

    /**
     * This will be a priority request, which will take precedence over pending requests.  Furthermore, if
     * the same request is already in flight, it will be thrown out to save bandwidth
     *
     * @param query
     * @param request
     */
    <R extends GpSearch.ResponseApi> void enqueueUserRequest(String query, GpSearchRequest<R> request) {
        // 110 marks a user request, which is never dropped by the maxPending limit.
        PrefetchEntry e = new PrefetchEntry(query, 110, request.getSdk().getEnvironment());
        e.request = request;
        synchronized(inFlight) {
            synchronized (pending) {
                enqueue(e);
                // All waiting workers are woken, since a single wakeup may reach a stopped worker.
                pending.notifyAll();
            }
        }
    }


    public static CatalogManager getManager(WelsavelSdk sdk) {
        // A null sdk falls back to the default instance.
        sdk = sdk == null ? WelsavelSdk.getDefaultInstance() : sdk;
        CatalogManager manager = sdk.getCurrentSdkFeature(CatalogManager.class);
        return manager;
    }

    public static class ProductResponseCache extends ExpiringLruCache<Integer,GpSearch.ResponseApi> {

        public ProductResponseCache() {
            // The budget counts products, not responses, and each response lives for 15 minutes.
            super(20000, TimeUnit.MINUTES.toMillis(15));
        }

        @Override
        protected int sizeOf(Integer key, GpSearch.ResponseApi value) {
            List products = value.getProducts();
            // A response without a product list takes 0 units. Size-based trimming never frees
            // space by evicting it; only evictAll or expiry in get removes it.
            if(products == null) return 0;
            return products.size();
        }
    }


    /**
     * Sort by priority, then by enqueue order
     */
    static class PrefetchComparator implements Comparator<PrefetchEntry> {
        public int compare(PrefetchEntry a, PrefetchEntry b) {
            return compareEntries(a, b);
        }

        public int compareEntries(PrefetchEntry a, PrefetchEntry b) {
            int pCompare = a.priority < b.priority ? -1 : a.priority == b.priority ? 0 : 1;
            if(pCompare == 0) {
                return a.sequence < b.sequence ? -1 : a.sequence == b.sequence ? 0 : 1;
            }
            return pCompare;
        }
    }

    static class PrefetchEntry implements Comparable {
        final String query;
        final int priority;
        final GpEnvironment environment;
        final Long sequence;

        @Override
        public int compareTo(Object another) {
            // This natural order compares toString keys and differs from PrefetchComparator; the
            // pending set uses the comparator.
            return compareKeys((PrefetchEntry)another);
        }

        String cachedKey = null;
        private Integer cachedHash = null;
        GpSearchRequest<? extends GpSearch.ResponseApi> request = null;

        PrefetchEntry(String query, int priority,GpEnvironment environment) {
            this.query = query;
            this.priority = priority;
            this.environment = environment;
            this.sequence = sequenceCounter.getAndIncrement();
        }

        public int compareKeys(PrefetchEntry o) {
            return this.toString().compareTo(o.toString());
        }

        @Override
        public String toString() {
           if(cachedKey == null) {
               // Locale.US keeps the digits ASCII on every device, so keys match across calls.
               // Example: query "shoes" at priority 42 gives "shoes.42".
               cachedKey = String.format(Locale.US, "%s.%d", query, priority);
           }
            return cachedKey;
        }

        Integer requestHash() {
            // Computed once per entry. Building a default request for this costs work on the first
            // call only.
            if(cachedHash==null) {
                if(request==null) {
                    //noinspection unchecked
                    cachedHash = CatalogManager.getInstance().buildWithDefaults(query).hashCode();
                } else {
                    cachedHash = request.hashCode();
                }
            }
            return cachedHash;
        }
    }
}
