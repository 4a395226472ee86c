/*
 * Creates named Ehcache caches from one CacheManager, which is built and initialized when the
 * class loads. Each cache maps String keys to Object values, holds at most 10000 heap entries and
 * drops each entry a fixed number of seconds after it is written.
 */
package cn.js.icode.common.data;

import java.time.Duration;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

/**
 * 缓存：所有缓存共用一个 CacheManager。
 */
public final class ICodeCache {
	private static final CacheManager manager = CacheManagerBuilder.newCacheManagerBuilder().build(true);

	/**
	 * @param seconds 缓存项的存活秒数
	 */
	public static synchronized Cache<String, Object> createCache(String name, long seconds) {
		// Synchronized around the shared manager; Ehcache rejects a second cache with an existing
		// name.
		return manager.createCache(name, CacheConfigurationBuilder
				.newCacheConfigurationBuilder(String.class, Object.class, ResourcePoolsBuilder.heap(10000))
				.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(seconds))));
	}
}
