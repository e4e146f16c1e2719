/*
 * Thread with its own Looper that runs posted Runnables one at a time, in posting order. run()
 * creates the Handler, sets the ready flag and notifies the shared signal object, then enters the
 * message loop. A post() before the handler exists logs an error and drops the task.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MuPdfWorkerThread extends Thread
{
	private Handler _handler = null;
	private Object _readySignal = null;
	private boolean _ready = false;

	public MuPdfWorkerThread(Object readySignal) {
		_readySignal = readySignal;
	}

	public synchronized boolean isReady() {
		return _ready;
	}

	public synchronized void post(Runnable runnable)
	{
		if (_handler == null)
			DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
		else
		{
			Message m = _handler.obtainMessage();
			// What value 0 marks a Runnable to run, and handleMessage ignores every other value.
			m.what = 0;
			m.obj = runnable;
			_handler.sendMessage(m);
		}
	}

	@Override
	public void run()
	{
		setName("MuPdfWorkerThread");

		Looper.prepare();
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Runnable runnable;
				switch (msg.what)
				{
					case 0:
						runnable = (Runnable)msg.obj;
						runnable.run();
						break;

					default:
						break;
				}
			}
		};

		// _ready is set before notify, so a waiter that checks isReady after waking, or before it
		// starts waiting, sees true.
		_ready = true;
		synchronized (_readySignal)
		{
			_readySignal.notify();
		}

		Looper.loop();
	}
}
