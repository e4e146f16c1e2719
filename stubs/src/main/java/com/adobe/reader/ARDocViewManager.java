package com.adobe.reader;

/**
 * Stand-in for the native PDF reader SDK's document view manager, which can't be had here. The
 * app only passes it around (always null), so it has no members.
 */
public class ARDocViewManager
{
}
