package air.de.mediacologne.geissbock.android.A01.signal.collection;

import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import java.util.List;

/**
 * Declares signals and reads but no mutating methods, so holders of this type observe the list
 * rather than edit it.
 */
public interface SignalingList<E> extends Iterable<E> {

	Signal<List<E>>	getAddSignal();
	
	Signal<List<E>>	getRemoveSignal();
	
	Signal<List<E>>	getReorderSignal();
	
	E get(final int index);
	
	/**
	 * Returns the size of the list instance.
	 * 
	 * @return the size of the list instance.
	 */
	int		size();
	
	/**
	 * Returns an array with the content of the list.
	 * 
	 * @return an array with the content of the list
	 */
	<T> T[]	toArray(final T[] arg);
	
}
