package com.syvito.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe map holding at most max entries; the least recently used one goes first. Null
 * values are kept.
 */
public class LRUCache<K, V> {

	private final LinkedHashMap<K, V> map;

	public LRUCache(final int max) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > max;
			}
		};
	}

	public synchronized V get(Object key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}
}
