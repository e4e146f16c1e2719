package air.de.mediacologne.geissbock.android.A01.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helpers for URIs and URL paths.
 */
public class UriUtils
{
	/**
	 * Joins a base URL and a path part with exactly one "/" between them, e.g. "http://host/" and
	 * "/logClientEvent" give "http://host/logClientEvent". An empty part returns the base unchanged.
	 */
	public static String combinePathParts(String base, String part)
	{
		if (Strings.isNullOrEmpty(part))
		{
			return base;
		}
		if (Strings.isNullOrEmpty(base))
		{
			return part;
		}
		String head = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		String tail = part.startsWith("/") ? part.substring(1) : part;
		return head + "/" + tail;
	}

	public static boolean isHttpUri(Uri uri)
	{
		String scheme = uri == null ? null : uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public static boolean isFileUri(Uri uri)
	{
		return uri != null && "file".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * The mime type from the URI's file extension, or null when the extension is unknown.
	 */
	public static String getMimeType(Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (Strings.isNullOrEmpty(extension))
		{
			// getFileExtensionFromUrl gives up on characters such as spaces; the last path segment
			// still carries the extension.
			String segment = Strings.nullToEmpty(uri.getLastPathSegment());
			int dot = segment.lastIndexOf('.');
			extension = dot < 0 ? null : segment.substring(dot + 1);
		}
		return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	/**
	 * Whether the URI can be loaded now: http(s) only while online, any other URI with a scheme
	 * (file, navto, goto, ...) always.
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
	{
		if (uri == null || uri.getScheme() == null)
		{
			return false;
		}
		return !isHttpUri(uri) || networkUtils.isOnline();
	}

	/**
	 * True for text that parses as an absolute URI (one with a scheme).
	 */
	public static boolean isUriValid(String uri)
	{
		if (Strings.isNullOrEmpty(uri))
		{
			return false;
		}
		try
		{
			return stringToJavaUri(uri).getScheme() != null;
		}
		catch (URISyntaxException e)
		{
			return false;
		}
	}

	/**
	 * True for a valid URI with the file scheme.
	 */
	public static boolean isFileUriValid(String uri)
	{
		return isUriValid(uri) && isFileUri(Uri.parse(uri.trim()));
	}

	public static URI stringToJavaUri(String uri) throws URISyntaxException
	{
		return new URI(uri.trim());
	}
}
