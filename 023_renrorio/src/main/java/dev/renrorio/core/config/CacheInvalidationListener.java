/*
 * Callback run after the merged definitions are republished, letting caches clear.
 */
package dev.renrorio.core.config;

@FunctionalInterface
public interface CacheInvalidationListener {
	void onDefinitionsChanged();
}
