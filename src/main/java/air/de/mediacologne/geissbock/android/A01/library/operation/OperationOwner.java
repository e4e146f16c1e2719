package air.de.mediacologne.geissbock.android.A01.library.operation;

/**
 * OperationOwner
 * <p>
 * Implemented by <code>Object</code>s that need to
 * track <code>Operation</code>s
 * 
 */
public interface OperationOwner
{
	/**
	 * This pair brackets tracking: registerOperation adds an operation and operationComplete
	 * removes it.
	 */
	void registerOperation(Operation<?> operation);
	void operationComplete(Operation<?> operation);
}
