/*
 * Tracks operations in progress in a signaling map keyed by operation id, and hands out ids to
 * operations that register without one. Registration and completion both take the write lock,
 * which also serializes use of the pre-fetched UUID task. Each id comes from a FutureTask started
 * on the background executor ahead of time, so registering usually only waits for a UUID that is
 * already finished.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingMap;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * OperationManager
 * <p>
 * Keeps track of {@link Operation}s in progress
 *
 */
@Singleton
public class OperationManager
{
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();

    /**
     * Live map returned to callers; entries are added by registerOperation and removed by
     * operationComplete using the operation's id.
     */
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    
    // UUID Generation Payload
    private FutureTask<String> _uuidRequest = null;
    private Callable<String> _uuidCallable = new Callable<String>()
	{
		@Override public String call() throws Exception
		{
			return "Native-" + UUID.randomUUID();
		}
	};
	
    ///// DEPENDENCIES
    BackgroundExecutor _executor;
	
	@Inject
	public OperationManager(BackgroundExecutor executor) 
	{
		// Track input
		_executor = executor;
		
		// Pre-fetch UUID
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		// Starting the task here means the first registration finds its UUID already computing or
		// done.
		_executor.execute(_uuidRequest);
	}

    // --------------------------------------------------------------------------------- PUBLIC METHODS
    public SignalingMap<String, Operation<?>> getCurrentOperations()
    {
        _readLock.lock();
        try
        {
            return _currentOperations;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    // --------------------------------------------------------------------------------- COMPONENT METHODS
    void registerOperation(Operation<?> operation)
    {
    	_writeLock.lock();
    	try
    	{
    		// Caller-supplied ids are kept and only a null id is replaced; generation failures are
    		// logged rather than thrown.
    		if(operation.getId() == null)
    		{
    			try
    			{
					operation.setId(generateOperationId());
				}
    			catch (InterruptedException e)
    			{
            		DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
				}
    			catch (ExecutionException e)
    			{
            		DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
				}
    		}
    		_currentOperations.put(operation.getId(), operation);
    	}
    	finally
    	{
    		_writeLock.unlock();
    	}
    }
    
    void operationComplete(Operation<?> operation)
    {
    	_writeLock.lock();
    	try
    	{
        	_currentOperations.remove(operation.getId());
    	}
    	finally
    	{
    		_writeLock.unlock();
    	}
    }
    
    private String generateOperationId() throws InterruptedException, ExecutionException
    {
    	try
    	{
    		// Blocks until the pending UUID task finishes; the result is "Native-" followed by a
    		// random UUID string.
    		return _uuidRequest.get();
    	}
    	finally
    	{
    		// Prepare next time
    		_uuidRequest = new FutureTask<String>(_uuidCallable);
    		// Runs whether get returned or threw, so the next call always waits on a fresh task
    		// instead of a spent or failed one.
    		_executor.execute(_uuidRequest);
    	}
    }
}
