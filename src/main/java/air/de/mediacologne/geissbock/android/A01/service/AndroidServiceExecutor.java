/*
 * Runs Runnables on a cached thread pool owned by a bound background Android service. Once the
 * service is bound, execute hands tasks straight to it. Until then it queues them and starts a
 * single bind, and onServiceConnected drains the queue in arrival order. The fields are read and
 * written only under the executor's monitor, which the connection callbacks also take.
 */
package air.de.mediacologne.geissbock.android.A01.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Executes tasks on a bound {@link AndroidService}. Tasks submitted before the
 * service is connected are queued and the service is bound on demand.
 */
public final class AndroidServiceExecutor implements Executor {

  private Context _context;
  private BlockingQueue<Runnable> _queue;
  private Set<Runnable> _runningTasks;
  private AndroidService _service;
  /**
   * Stops repeated bindService calls while a bind is pending. It is set only after bindService
   * succeeds and is cleared on connect.
   */
  private boolean _connecting;
  private ServiceConnection _serviceConnection;

  public AndroidServiceExecutor(Context context) {
    _context = context.getApplicationContext();
    _queue = new LinkedBlockingQueue<Runnable>();
    _runningTasks = new HashSet<Runnable>();
    _serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (AndroidServiceExecutor.this) {
          // The queued tasks go to the service in the order they came.
          _service = ((AndroidService.Binder) binder).getService();
          _connecting = false;
          for (Runnable runnable; (runnable = _queue.poll()) != null; ) {
            // At this point _service is set, so each queued task goes straight to the service
            // instead of back into the queue.
            execute(runnable);
          }
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        synchronized (AndroidServiceExecutor.this) {
          // After a disconnect, _connecting is still false, so the next execute call queues its
          // task and binds again.
          _service = null;
        }
      }
    };
  }
	
  @Override
  public synchronized void execute(Runnable runnable) {
    if (_service != null) {
      _runningTasks.add(runnable);
      _service.execute(runnable);
    } else {
      _queue.add(runnable);
      if (!_connecting) {
        connectToAndroidService();
      }
    }
  }

  private synchronized void connectToAndroidService() {
    if (_service == null) {
      if (!_context.bindService(new Intent(_context, AndroidService.class), _serviceConnection, Context.BIND_AUTO_CREATE)) {
        // A failed bind throws to the caller of execute and leaves the task in the queue with
        // _connecting still false.
        throw new IllegalStateException("Unable to bind to background service!");
      }
      _connecting = true;
    }
  }

  /** Background service that runs the submitted tasks on its executor. */
  public static final class AndroidService extends Service {
    
    private Binder _binder = new Binder();
    private Executor _executor = Executors.newCachedThreadPool();
    
    public class Binder extends android.os.Binder {
      public AndroidService getService() {
        return AndroidService.this;
      }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
      return _binder;
    }
    
    public void execute(Runnable runnable) {
      _executor.execute(runnable);
    }

    @Override
    public void onDestroy() {
      ((ExecutorService) _executor).shutdown();
      // shutdown lets tasks that were already submitted finish but rejects new ones.
      super.onDestroy();
    }
  }
}
