package com.adobe.reader;

/**
 * Stand-in for the native PDF reader SDK's page view, which can't be had here. The SDK's loader
 * (JNIInitializer) always fails, so no document of that path is ever made and this view is never
 * asked to render; should it be, it answers nothing and the caller's render times out.
 */
public class PageView
{
	public PageView(Object document)
	{
	}

	public void openDocument(Object request)
	{
	}

	public void getPageBitmap(Object request)
	{
	}

	public void closeDocument()
	{
	}

	public void cancelGetPageBitmap()
	{
	}
}
