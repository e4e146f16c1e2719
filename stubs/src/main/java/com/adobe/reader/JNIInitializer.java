package com.adobe.reader;

/**
 * Stand-in for the native PDF reader SDK's loader, which can't be had here. There is no native
 * library to load, so initialisation always fails and the app keeps to its MuPDF path.
 */
public class JNIInitializer
{
	public static boolean ensureInit(String soPath)
	{
		return false;
	}
}
