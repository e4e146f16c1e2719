/*
 * Lifecycle states an operation can be in, active or otherwise.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

public enum OperationState
{
	INITIALIZED,
	PAUSED,
	ACTIVE,
	COMPLETED,
	FAILED,
	CANCELLED,
	SUSPENDED;
}
