package air.de.mediacologne.geissbock.android.A01.signal.collection;

import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares signals and reads but no mutators. Handlers receive only values, never keys, so they
 * cannot tell which key changed.
 */
public interface SignalingMap<K, V> {
	
	/**
	 * Receives each value put, including values that replace existing ones.
	 */
	Signal<List<V>>	getAddSignal();
	
	Signal<List<V>>	getRemoveSignal();
	
	/**
	 * Returns the entry for the given key.
	 * 
	 * @param key
	 *            the key
	 * @return The entry if found or null.
	 */
	public V get(final Object key);
	
	
	/**
	 * Returns true if the given key is set (even if it is set to null) or
	 * false otherwise.
	 * 
	 * @param key
	 *            the key
	 * @return True if the given key exists.
	 */
	public boolean containsKey(final Object key);
	
	/**
	 * Returns true if the given value exists or false otherwise.
	 */
	public boolean containsValue(final Object value);
	
	/**
	 * Returns true if the map has no entries, false otherwise.
	 */
	public boolean isEmpty();
	
	/**
	 * Returns the size of the map.
	 */
	public int size();
	
	/**
	 * Returns a clone of the map.
	 * 
	 * @return A clone of the map.
	 */
	public Map<K, V> clone();
	
	/**
	 * Return a collection of the map values.
	 */
	public Collection<V> values();
	
	/**
	 * Return a set of the map keys.
	 */
	public Set<K> keySet();
}
