package com.welsavel.sdk.config;

/**
 * Defines how config data is stored locally and read back.
 */
public interface ConfigDataSerializer<T> {

  /**
   * Writes the specified data to the store.
   *
   * @param ttlExpirationMs The Time to live to use the specified data, in milliseconds.
   * @param item            Data to store.
   */
  void writeConfigData(final long ttlExpirationMs, final T item);

  /**
   * Reads the config data from the store.
   *
   * @return Data read from the underlying provider.
   */
  T readConfigData();
}
