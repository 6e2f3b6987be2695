/*
 * keyList mirrors the table's keys in the order they were first put. put, remove and clear update
 * both the list and the table under the same lock, and the index methods read through the list.
 */
package com.bratadex.MobileTool;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Hashtable that remembers the order keyList were first put, so callers can walk it by index.
 * Putting an existing key replaces its value and keeps its place.
 */
public class NoSortHashtable extends Hashtable<Object, Object> {
	private ArrayList<Object> keyList = new ArrayList<Object>();

	public NoSortHashtable() {
		super();
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		if (!containsKey(key)) {
			keyList.add(key);
		}
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		keyList.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		keyList.clear();
		super.clear();
	}

	// Value at the insertion index.
	public synchronized Object get(int index) {
		// get(5) with an int picks this overload, but an Integer argument calls
		// Hashtable.get(Object) and looks the value up as a key.
		return super.get(keyList.get(index));
	}

	// Key at the insertion index.
	public synchronized Object getKey(int index) {
		return keyList.get(index);
	}
}
