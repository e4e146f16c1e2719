package air.de.mediacologne.geissbock.android.A01.signal;

/**
 * Representing a message for {@link SignalFactory.SignalImpl}.
 *
 * @param <T> the type of data the Signal will hold.
 */
public class SignalMessage<T> {
	/**
	 * There are no setters, so data and sender stay as passed to the constructor; neither is
	 * checked for null.
	 */
	private T		_data;
	private Object	_sender;
	
	/**
	 * Initializes a new instance of the message.
	 *
	 * @param data the data for signal
	 * @param sender the sender instance
	 */
	public SignalMessage(final T data, final Object sender) {
		_data = data;
		_sender = sender;
	}
	
	public T getData() {
		return _data;
	}
	
	public Object getSender() {
		return _sender;
	}
}
