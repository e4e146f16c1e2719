package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the callback interface of the native PDF reader SDK, which can't be had here: it
 * receives a finished page render (status 0 ok, 5 timeout, 6 cancelled, 7 out of memory).
 */
public interface IPdfDocumentAdviseSink
{
	void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
