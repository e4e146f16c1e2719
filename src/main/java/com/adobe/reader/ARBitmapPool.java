package com.adobe.reader;

import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;

/**
 * The PDF reader's view of the app's shared bitmap pool: the reader frees pooled bitmaps through
 * it when it closes or releases its resources.
 */
public class ARBitmapPool
{
    private final BitmapPool _bitmapPool;

    public ARBitmapPool( BitmapPool bitmapPool )
    {
        _bitmapPool = bitmapPool;
    }

    public void clear()
    {
        _bitmapPool.drain();
    }

    public void onNewPDFDocument()
    {
        // Pages of every document come from the one shared pool, so a new document needs nothing.
    }

    public void releaseResource()
    {
        _bitmapPool.releaseResources( false );
    }
}
