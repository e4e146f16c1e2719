package air.de.mediacologne.geissbock.android.A01.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executes tasks on a bound {@link AndroidService}. Tasks submitted before the
 * service is connected are queued and the service is bound on demand.
 */
public final class AndroidServiceExecutor implements Executor {

  private Context _context;
  private BlockingQueue<Runnable> _queue;
  private Set<Runnable> _runningTasks;
  private AndroidService _service;
  private boolean _connecting;
  private ServiceConnection _serviceConnection;
	
  @Override
  public synchronized void execute(Runnable runnable) {
    // Once bound, tasks go straight to the service and are recorded in _runningTasks. Before that
    // they wait in _queue.
    if (_service != null) {
      _runningTasks.add(runnable);
      _service.execute(runnable);
    } else {
      _queue.add(runnable);
      // _connecting prevents a second bind while the first one is still pending.
      if (!_connecting) {
        connectToAndroidService();
      }
    }
  }

  private synchronized void connectToAndroidService() {
    if (_service == null) {
      // On failure the exception reaches the caller of execute. The task stays queued and
      // _connecting stays false, so the next execute tries to bind again.
      if (!_context.bindService(new Intent(_context, AndroidService.class), _serviceConnection, Context.BIND_AUTO_CREATE)) {
        throw new IllegalStateException("Unable to bind to background service!");
      }
      _connecting = true;
    }
  }

  /** Background service that runs the submitted tasks on its executor. */
  public static final class AndroidService extends Service {
    
    private Binder _binder;
    private Executor _executor = Executors.newCachedThreadPool();
    
    public class Binder extends android.os.Binder {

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
      super.onDestroy();
    }
  }
}
