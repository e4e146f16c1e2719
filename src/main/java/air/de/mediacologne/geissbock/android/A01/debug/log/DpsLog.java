/*
 * Static logging front end. Each method returns early unless its DpsLogCategory is enabled. The
 * message is built by createFormattedString and written to android.util.Log under the category's
 * tag. The v and d methods check the category but write nothing, and toast also shows the message
 * as a long Toast using the application context.
 */
package air.de.mediacologne.geissbock.android.A01.debug.log;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

/**
 * LIMITATIONS :
 * Android TAGs are limited to 23 characters, so we introduced our limitation to 23 characters.
 * <p/>
 */
public final class DpsLog {
    /**
     * The constructor is private, so the class serves only as a holder of static methods.
     */
    private DpsLog() {
    }

    /**
     * Neither verbose nor debug overload formats its arguments, so a bad format string passed here
     * produces no output at all.
     */
    public static void v(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if (category.isEnabled()) {
            // log messages disabled
        }
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            // log messages disabled
        }
    }

    public static void d(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if (category.isEnabled()) {
            // log messages disabled
        }
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            // log messages disabled
        }
    }

    public static void i(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if (category.isEnabled()) {
            // The overloads that take a Throwable pass it on to Log, so its stack trace is added
            // to the entry.
            Log.i(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void i(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.i(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void w(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if (category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void w(DpsLogCategory category, Throwable tr) {
        if (category.isEnabled()) {
            // This overload logs only the throwable, with no formatted text.
            Log.w(category.getTag(), tr);
        }
    }

    public static void e(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if (category.isEnabled()) {
            Log.e(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.e(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void e(DpsLogCategory category, Throwable tr) {
        if (category.isEnabled()) {
            Log.e(category.getTag(), "", tr);
        }
    }

    public static void wtf(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if (category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void wtf(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args));
        }
    }

    /**
     * Unlike the other methods, toast returns silently on a null category instead of calling
     * isEnabled on it.
     */
    public static void toast(DpsLogCategory category, String format, Object... args) {
        if (category == null) { return; }
        if (!category.isEnabled()) { return; }

        final String message;

        if (format != null) {
            message = createFormattedString(format, args);
        } else {
            message = null;
        }

        // The message can be null only when format was null, because createFormattedString always
        // returns a string.
        if (message != null) {
            Log.w(category.getTag(), message);
            Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formatting uses Locale.US, so numbers use the same separators whatever the device locale is.
     * Any exception is caught and its text becomes the message; for example, "%d" with the
     * argument "x" logs the IllegalFormatConversionException text instead of throwing.
     */
    private static String createFormattedString(String format, Object... args) {
        String result;
        try {
            result = String.format(Locale.US, format, args);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }
}
