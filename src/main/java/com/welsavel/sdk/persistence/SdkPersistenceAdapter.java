package com.welsavel.sdk.persistence;

/**
 * This interface expresses the concept of loading, saving, and clearing a specific type of object
 * in some storage device that can be persisted between application logic restarts.
 *
 * @param <T> the type of object this is bound to
 */
public interface SdkPersistenceAdapter<T> {
    
    /**
     * Returns whatever the underlying storage yields, which may be null when nothing is stored.
     */
    T load();
    void save(T object);
    void clear();

}
