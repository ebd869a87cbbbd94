/*
 * Holds a key and a value that can both be replaced; equality treats two nulls as equal, and the
 * hash agrees with it.
 */
package com.dorlavia.util;

/**
 * Two values, either of which can be changed; equal when both values are equal.
 */
public class Pair<K, V> {

	private K key;
	private V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> p = (Pair<?, ?>) o;
		return (key == null ? p.key == null : key.equals(p.key)) && (value == null ? p.value == null : value.equals(p.value));
	}

	@Override
	public int hashCode() {
		// For example, key hash 2 and value hash 5 give 2 * 31 + 5 = 67; a null side counts as 0.
		return (key == null ? 0 : key.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}
}
