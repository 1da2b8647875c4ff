package com.welsavel.sdk.config;

/**
 * Loads in-memory {@link ConfigData} snapshots of the application's configuration data.
 */
public interface ConfigDataController {


  /**
   * Loads a new set of Configuration data.
   *
   * @return A new instance of the in memory {@link ConfigData}.
   */
  ConfigData loadConfigData();

  /**
   * Load {@link ConfigData} according to the specified {@link ConfigMapDataMode}.
   *
   * @param configContext {@link ConfigMapDataMode} defining how the data is loaded.
   * @return A new instance of the in memory {@link ConfigData}.
   */
  ConfigData loadConfigData(final ConfigMapDataMode configContext);
}
