/*
 * Signal message for a value change: the new value is the inherited data, and the previous value
 * is kept separately.
 */
package air.de.mediacologne.geissbock.android.A01.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T> {
	private T	_oldValue;
	
	public ChangeSignalMessage(final T oldValue, final T newValue, final Object sender) {
		super(newValue, sender);
		_oldValue = oldValue;
	}
	
	public T getNewValue() {
		return getData();
	}
	
	public T getOldValue() {
		return _oldValue;
	}
}
