/*
 * Modes for loading the config map; loadConfigDataWithoutCache passes SKIP_CACHED_CONFIG_MAP_LOAD.
 */
package com.welsavel.sdk.config;

public enum ConfigMapDataMode {
	ENABLE,
	SKIP_CACHED_CONFIG_MAP_LOAD,
	IGNORE_EXPIRATION
}
