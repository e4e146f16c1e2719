/*
 * HashMap that sends added values to its add signal and removed values to its remove signal, each
 * batch as a new list dispatched after the map has changed. Its signals come from the static
 * factory in field initializers, so static injection must come before construction.
 */
package air.de.mediacologne.geissbock.android.A01.signal.collection;

import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {
	@Inject
	static SignalFactory	_signalFactory;
	
	private static final long		serialVersionUID	= 6199928296346095212L;
	
	protected final SignalFactory.SignalImpl<List<V>>	_addSignal	= _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<V>>	_removeSignal	= _signalFactory.createSignal();
	
	@Override
	public void clear() {
		final List<V> removed = new ArrayList<>(values());
		super.clear();
		if (!removed.isEmpty()) {
			_removeSignal.dispatch(removed);
		}
	}
	
	@Override
	public V put(K key, V value) {
		// Replacing an existing key still dispatches only the new value as added; the old value is
		// returned, not signalled as removed.
		V old = super.put(key, value);
		
		final List<V> added = new ArrayList<>();
		added.add(value);
		_addSignal.dispatch(added);
		
		return old;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry: map.entrySet()) {
			// Calling super.put skips this class's put, so the whole map is signalled once rather
			// than once per entry.
			super.put(entry.getKey(), entry.getValue());
		}
		
		if (!map.isEmpty()) {
			_addSignal.dispatch(new ArrayList<>(map.values()));
		}
	}
	
	@Override
	public V remove(Object key) {
		final V item = super.remove(key);
		// An absent key, or one mapped to null, dispatches nothing.
		if (item != null) {
			final List<V> added = new ArrayList<>();
			added.add(item);
			_removeSignal.dispatch(added);
		}
		
		return item;
	}

	public void removeAll(final List<? extends K> keys) {
		final List<V> items = new ArrayList<>();
		for (K key: keys) {
			// A repeated key returns null the second time, so each removed value is reported once.
			final V item = super.remove(key);
			if (item != null) {
				items.add(item);
			}
		}

		if (!items.isEmpty()) {
			_removeSignal.dispatch(items);
		}
	}
	
	@Override
	public Signal<List<V>> getAddSignal() {
		return _addSignal;
	}
	
	@Override
	public Signal<List<V>> getRemoveSignal() {
		return _removeSignal;
	}
	
	@Override
	public java.util.Map<K, V> clone() {
		// The copy is a plain HashMap without signals.
		return new HashMap<>(this);
	}
}
