package air.de.mediacologne.geissbock.android.A01.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {
	
	@Inject
	public SignalFactory() {
	}
	
	/**
	 * Creates a new <b>Signal</b> instance.
	 * 
	 * @param <T> the type of the Signal
	 * @return the Signal instance
	 */
	public <T> SignalImpl<T> createSignal() {
		return new SignalImpl<T>();
	}
	
	/**
	 * Handlers sit in a weak map, so a handler that nothing else references can be collected and
	 * then silently stops receiving data. The Boolean value marks once-only handlers.
	 */
	public static class SignalImpl<T> implements Signal<T> {
		private WeakHashMap<Signal.Handler<T>, Boolean>	_listeners	= new WeakHashMap<Signal.Handler<T>, Boolean>();
		
		/**
		 * Adds a Handler to this Signal.
		 * 
		 * @param handler the Handler to add
		 */
		@Override
		public void add(final Signal.Handler<T> handler) {
			synchronized (this) {
				// Adding a handler that is already present only overwrites its once flag, so each
				// handler is called at most once per dispatch.
				this._listeners.put(handler, false);
			}
		}
		
		/**
		 * Adds a Handler which is removed automatically after the next
		 * dispatch.
		 * 
		 * @param handler the Handler to add (once)
		 */
		@Override
		public void addOnce(final Signal.Handler<T> handler) {
			synchronized (this) {
				this._listeners.put(handler, true);
			}
		}
		
		/**
		 * Removes a Handler from this Signal.
		 * 
		 * @param handler the Handler to remove
		 */
		@Override
		public void remove(final Signal.Handler<T> handler) {
			synchronized (this) {
				this._listeners.remove(handler);
			}
		}
		
		/**
		 * Removes all Handlers.
		 */
		@Override
		public void removeAll() {
			synchronized (this) {
				this._listeners.clear();
			}
		}
		
		/**
		 * Dispatches the specified data. This has to be called after
		 * every data change because this is the actual communication
		 * process the Signal is about.
		 * 
		 * @param data the data to dispatch
		 */
		public void dispatch(final T data) {
			// Handlers are copied under the lock and called outside it, so a handler may add or
			// remove handlers while being called; those changes take effect from the next
			// dispatch.
			List<Signal.Handler<T>> listeners = new ArrayList<Signal.Handler<T>>();
			synchronized (this) {
				// collect all listeners and remove "once" listeners
				for (Iterator<Map.Entry<Signal.Handler<T>, Boolean>> iterator = this._listeners.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<Signal.Handler<T>, Boolean> entry = iterator.next();
					listeners.add(entry.getKey());
					// Once-only handlers are removed before any handler is called.
					if (entry.getValue() == true)
						iterator.remove();
				}
			}
			// loop through all listeners and dispatch data
			for (Signal.Handler<T> listener : listeners)
				listener.onDispatch(data);
		}
		
		/**
		 * Instances come only from createSignal.
		 */
		private SignalImpl() {
		}
		
	}
	
}
