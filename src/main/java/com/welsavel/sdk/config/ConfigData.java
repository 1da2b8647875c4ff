package com.welsavel.sdk.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds configuration data for the local application.
 */
public class ConfigData {

  /**
   * Expiration time of the config data, in milliseconds.
   */
  private long configMapExpirationMs;

  /**
   * Time to live of the config data, in milliseconds.
   */
  private long configMapTtlMs;

  /**
   * The in-memory configuration data.
   */
  private final HashMap<String, Object> configMap = new HashMap<>();

  ConfigData() {
  }

  /**
   * Adds all entries of the source Map to this data's map. NOTE: <b>NO atomicity</b> guarantees.
   *
   * @param dataMap Data Map to merge into the primary map held by this class; ignored if
   *                {@code null} or empty.
   */
  void addToConfigMap(final Map<String, Object> dataMap) {
    // When keys collide, the incoming values overwrite the existing ones.
    if (dataMap != null && dataMap.size() > 0) {
      configMap.putAll(dataMap);
    }
  }

  /**
   * @return The expiration time for the data in this data container.
   */
  public long getConfigMapExpirationMs() {
    return configMapExpirationMs;
  }

  /**
   * @return The TTL for the data in this data container.
   */
  public long getConfigMapTtlMs() {
    return configMapTtlMs;
  }

  /**
   * @return The config data held by this instance.
   */
  public Map<String, Object> getConfigMap() {
    // The live map is returned, so callers can change the stored configuration directly.
    return configMap;
  }

  /**
   * @param compareMs Compare time.
   * @return {@code true} if {@link ConfigData#configMapExpirationMs} is less than the
   * specified time, meaning the data is expired at that time.
   */
  public boolean configMapExpired(final long compareMs) {
    // The check is strictly less-than, so data is still valid at exactly its expiration instant.
    // With no expiry ever set, the value is 0, so any positive time counts as expired.
    return configMapExpirationMs < compareMs;
  }

  /**
   * Gets the configuration value stored at the specified key.
   *
   * @param key           String key for which to retrieve the data.
   * @return The Object stored at the specified key.
   */
  public Object getValue(final String key) {
    // The configMap field is final and initialized, so this null check is never true.
    return this.configMap == null ? null : this.configMap.get(key);
  }
}
