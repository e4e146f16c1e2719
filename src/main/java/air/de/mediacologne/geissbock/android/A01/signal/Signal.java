package air.de.mediacologne.geissbock.android.A01.signal;

/**
 * The Signal defines the contract a Signal must implement in order to
 * work as expected.
 * A Signal is a way to communicate state changes from a Model/Data
 * object and it can reflect any kind of data type.
 * 
 * @param <T>
 *            the type of data the Signal will hold.
 */
public interface Signal<T> {

	/**
	 * Adds a Handler to this Signal.
	 * 
	 * @param handler the Handler to add
	 */
	public void add(final Handler<T> handler);

	/**
	 * Adds a Handler which is removed automatically after the next
	 * dispatch.
	 * 
	 * @param handler the Handler to add (once)
	 */
	public void addOnce(final Handler<T> handler);

	/**
	 * Removes a Handler from this Signal.
	 * 
	 * @param handler the Handler to remove
	 */
	public void remove(final Handler<T> handler);

	/**
	 * Removes all Handlers.
	 */
	public void removeAll();

	/**
	 * The Listener interface which should be implemented to receive the
	 * Signal's dispatched data.
	 * 
	 * @param <T>
	 *            the type of data the Signal will hold.
	 */
	public interface Handler<T> {
		
		/**
		 * Will be called on dispatch.
		 * 
		 * @param data the dispatched data
		 */
		public void onDispatch(final T data);

	}

}
