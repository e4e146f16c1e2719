/*
 * ArrayList that reports each successful change after the backing list has changed: additions go
 * to the add signal and removals to the remove signal, each as a new list of the affected
 * elements. The three signals are created from the static factory in field initializers, so static
 * injection must run before the first instance is built, or construction throws
 * NullPointerException.
 */
package air.de.mediacologne.geissbock.android.A01.signal.collection;

import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {
	@Inject
	static SignalFactory	_signalFactory;
	
	private static final long		serialVersionUID	= 4281171889657403472L;
	
	protected final SignalFactory.SignalImpl<List<E>>	_addSignal	= _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>>	_removeSignal	= _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>>	_reorderSignal	= _signalFactory.createSignal();
	
	
	@Override
	public boolean add(E e) {
		boolean res = super.add(e);
		if (res) {
			final List<E> added = new ArrayList<>();
			added.add(e);
			_addSignal.dispatch(added);
		}
		
		return res;
	}
	
	@Override
	public void add(final int index, final E element) {
		super.add(index, element);
		// Dispatch follows super.add, so an out-of-range index throws before any handler is
		// called.
		final List<E> added = new ArrayList<>();
		added.add(element);
		_addSignal.dispatch(added);
	}
	
	@Override
	public boolean addAll(final Collection<? extends E> collection) {
		boolean res = super.addAll(collection);
		if (res) {
			// An empty collection makes super.addAll return false, so nothing is dispatched;
			// handlers receive a copy, not the caller's collection.
			_addSignal.dispatch(new ArrayList<>(collection));
		}
		
		return res;
	}
	
	@Override
	public boolean addAll(final int index, final Collection<? extends E> collection) {
		boolean res = super.addAll(index, collection);
		if (res) {
			_addSignal.dispatch(new ArrayList<>(collection));
		}
		
		return res;
	}
	
	@Override
	public void clear() {
		if (!this.isEmpty()) {
			// The clone is taken before clearing so handlers receive the removed elements.
			final List<E> removed = (List<E>) this.clone();
			super.clear();
			_removeSignal.dispatch(removed);
		}
	}
	
	@Override
	public E remove(final int index) {
		final List<E> removed = new ArrayList<>();
		final E item = super.remove(index);
		// Removing a null element at a valid index dispatches nothing.
		if (item != null) {
			removed.add(item);
			_removeSignal.dispatch(removed);
		}
		
		return item;
	}
	
	@Override
	public boolean remove(final Object object) {
		boolean res = super.remove(object);
		if (res) {
			final List<E> removed = new ArrayList<>();
			removed.add((E) object);
			_removeSignal.dispatch(removed);
		}
		
		return res;
	}
	
	@Override
	public boolean removeAll(final Collection<?> collection) {
		// Copying the list and keeping only elements found in the collection captures the removals
		// before they happen; for [a, b, a] and {a} this yields [a, a].
		final List<E> removed = new ArrayList<>(this);
		removed.retainAll(collection);
		boolean res = super.removeAll(collection);
		if (res) {
			// Dispatches only the elements that were actually removed from the list.
			_removeSignal.dispatch(removed);
		}
		
		return res;
	}
	
	@Override
	public Signal<List<E>>	getAddSignal() {
		return _addSignal;
	}
	
	@Override
	public Signal<List<E>>	getRemoveSignal() {
		return _removeSignal;
	}
	
	@Override
	public Signal<List<E>>	getReorderSignal() {
		return _reorderSignal;
	}
	
}
