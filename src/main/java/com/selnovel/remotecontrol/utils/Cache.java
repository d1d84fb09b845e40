package com.selnovel.remotecontrol.utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/*
 * Cache implementacin of Hashtable, limited childcount
 */
public class Cache<K, V> extends Hashtable<K, V> {

	private static final long serialVersionUID = 559606342316022725L;

	private int limit = 20;
	private Vector<K> history;

	public Cache() {
		history = new Vector<K>(limit);
	}

	public Cache(int limit) {
		this.limit = limit;
		history = new Vector<K>(limit);
	}

	/**
	 * An existing key keeps its old value and history position. The given value is returned, not
	 * the previous one.
	 */
	@Override
	public synchronized V put(K key, V value) {
		if (!containsKey(key)) {
			super.put(key, value);
			handleAdd(key);
		}
		return value;
	}

	@Override
	public synchronized V remove(Object key) {
		handleRemove(key);
		return super.remove(key);
	}

	private void handleRemove(Object key) {
		history.removeElement(key);
	}

	/**
	 * Newest keys go to index 0, so the last element is the oldest. Evicting it through remove()
	 * drops it from both the table and the history.
	 */
	private void handleAdd(K key) {
		if (history.size() >= limit) {
			K last = history.lastElement();
			remove(last);
		}
		history.add(0, key);
	}

	/**
	 * Returns cloned of the internal vector with keys
	 */
	public synchronized Vector<K> getHistoryKeys() {
		return (Vector<K>) history.clone();
	}

	/**
	 * Returns arraylist cloned of keys, used to prevent from deleting of items
	 * in the cycle
	 */
	public List<K> keySetClone() {
		synchronized (this) {
			Set<K> keys = super.keySet();
			List<K> ks = new ArrayList<K>(keys.size());
			for (K k : keys) {
				ks.add(k);
			}
			return ks;
		}
	}

	/**
	 * Removes and returns the oldest added item
	 */
	public synchronized V removeLast() {
		K last = history.lastElement();
		return remove(last);
	}

	/**
	 * Clears current content
	 */
	public synchronized void reset() {
		clear();
		history.clear();
	}
	
	/**
	 * Loops over a snapshot because entries are removed inside the loop.
	 */
	public synchronized void reset(String startsWith) {
		List<K> keys = keySetClone();
		for (K k : keys) {
			if(k.toString().startsWith(startsWith)){
				history.remove(k);
				remove(k);
			}
		}
	}
}
