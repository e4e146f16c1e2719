package com.adobe.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native PDF reader SDK's viewer, which can't be had here: runs posted work on one
 * worker thread; it keeps no cache, so trimming does nothing.
 */
public class ARViewer
{
	private final ExecutorService _worker = Executors.newSingleThreadExecutor();

	public ARViewer(Context context, Object pdfLibrary)
	{
	}

	public void postToWorkerThread(Runnable runnable)
	{
		_worker.execute(runnable);
	}

	public void trimCache(ARDocViewManager viewManager)
	{
	}
}
