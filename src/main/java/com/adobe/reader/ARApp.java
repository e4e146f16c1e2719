/*
 * Static helpers shared across the application: init stores the context and wraps the injected
 * BitmapPool in an ARBitmapPool, and close clears that pool and drops the context. The remaining
 * methods report the API level and device model, the process's current memory use, and a cached
 * heap budget derived from the ActivityManager memory class. The memory queries reach the system
 * service through getAppContext, so they depend on init having run first.
 */
package com.adobe.reader;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public class ARApp
{
    private static final String NEXUS_7 = "Nexus 7";
    private static final int HONEYCOMB = 11;
    private static final int ICE_CREAM_SANDWICH = 14;
    private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;
    private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.8;

    /**
     * Set by init and cleared by close; getAppContext reads it.
     */
    private static Context _context = null;
    /**
     * Heap budget in kilobytes, cached by getMaxHeapLimit, where 0 means it has not been computed
     * yet.
     */
    private static double sMaxHeapLimit = 0;

    @Inject static BitmapPool _bitmapPool;
    @Inject static DeviceUtils _deviceUtils;
    private static ARBitmapPool _arBitmapPool = null;

    public static void init( Context context )
    {
        _context = context;
        // The static injection must have filled _bitmapPool before this call, because the wrapper
        // is built from the field's current value.
        _arBitmapPool = new ARBitmapPool( _bitmapPool );
    }

    public static void close()
    {
        // Requires a prior init, since _arBitmapPool stays null until then.
        _arBitmapPool.clear();
        _context = null;
    }

    public static final Context getAppContext()
    {
        Context context = null;
        // Logs instead of throwing when init has not run or close has cleared the context, so
        // callers receive null.
        if ( _context == null )
        {
            Log.e( "ARApp", "NULL context" );
        }
        else
        {
            context = _context.getApplicationContext();
        }
        return context;
    }

    public static boolean checkAndUpdateFirstLaunch()
    {
        return false;
    }

    public static int getCurrentMemoryUsage()
    {
        int myPid = android.os.Process.myPid();
        int[] myMempid = new int[] { myPid };
        // Only this process's pid is passed in, so index 0 of the result is its entry.
        Debug.MemoryInfo[] memoryInfoArray = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(myMempid);

        // dalvikPss is available on ICS or higher, otherwise do this approximation
        int memUsage = runningOnICSOrAbove() ? memoryInfoArray[0].dalvikPss :
                (memoryInfoArray[0].getTotalPss() - memoryInfoArray[0].nativePss);

        Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage + "  dalvikPss = " + memoryInfoArray[0].dalvikPss + "  otherPss = " +
                memoryInfoArray[0].otherPss + "  nativePss = " + memoryInfoArray[0].nativePss + "  totalPss = " + memoryInfoArray[0].getTotalPss());

        return memUsage;
    }

    public static boolean runningOnHoneycombOrAbove()
    {
        return Build.VERSION.SDK_INT >= HONEYCOMB;
    }

    public static boolean isNexus7()
    {
        return Build.MODEL.equalsIgnoreCase( NEXUS_7 );
    }

    public static double getMaxHeapLimit()
    {
        // Computed once and reused afterwards; for example, a memory class of 64 MB on API 11 or
        // higher gives 64 * 1024 * 0.8 = 52428.8 KB, while below API 11 the 0.7 factor gives
        // 45875.2 KB.
        if ( sMaxHeapLimit == 0 )
        {
            int actualHeapLimitInMB = getMemoryClass();

            if ( ARApp.runningOnHoneycombOrAbove() )
            {
                sMaxHeapLimit = (actualHeapLimitInMB * 1024) * POST_HONEYCOMB_MAX_HEAP_LIMIT;
            }
            else
            {
                sMaxHeapLimit = (actualHeapLimitInMB * 1024) * PRE_HONEYCOMB_MAX_HEAP_LIMIT;
            }

            Log.d( "MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + actualHeapLimitInMB +
                    "  maxHeapLimit = " + sMaxHeapLimit + "  API level = " + Build.VERSION.SDK_INT );
        }

        return sMaxHeapLimit;
    }

    private static int getMemoryClass()
    {
        ActivityManager activityManager = ((ActivityManager) getAppContext().
                getSystemService(Context.ACTIVITY_SERVICE));

        // The standard per-app memory class in megabytes, which remains the result below API 11.
        int actualMemoryClassInMB = activityManager.getMemoryClass();

        if (ARApp.runningOnHoneycombOrAbove())
        {
            // on failure the standard memory class is kept
            try
            {
                // The lookup goes through reflection rather than a direct call; when it succeeds,
                // the large memory class replaces the standard one.
                Method method = ActivityManager.class.getMethod( "getLargeMemoryClass" );
                actualMemoryClassInMB = (Integer)method.invoke( activityManager );
            }
            catch (NoSuchMethodException ignored)
            {
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }

        }

        // Logs the standard class next to the chosen value, which is the large class whenever the
        // reflective call succeeded.
        Log.d( "MemoryLog ARApp.getMemoryClass", "Memory class = " + activityManager.getMemoryClass()
                + "  Large memory class = " + actualMemoryClassInMB );

        return actualMemoryClassInMB;
    }

    public static boolean runningOnICSOrAbove()
    {
        return Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH;
    }

    /**
     * Discards the mode, so getViewModePreference keeps returning 2.
     */
    public static void setViewModePreference( int mode ) {}

    static public int getViewModePreference()
    {
        return 2;
    }

    /**
     * Discards the flag, so getNightModePreference keeps returning false.
     */
    public static void setNightModePreference( boolean nightMode ) {}

    static public boolean getNightModePreference()
    {
        return false;
    }

    /**
     * Null until init has run.
     */
    public static ARBitmapPool getBitmapPool()
    {
        return _arBitmapPool;
    }

    public static Dimension getDeviceScreenDimension()
    {
        // Delegates to the injected DeviceUtils, so it needs the static injection to have run.
        return _deviceUtils.getUsableScreenDimensions();
    }
}
