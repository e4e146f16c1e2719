/*
 * Opens an HttpURLConnection for a URL string and logs any failure to the network log category
 * instead of throwing.
 */
package air.de.mediacologne.geissbock.android.A01.net;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUrlConnectionFactory
{
	@Inject
	public HttpUrlConnectionFactory()
	{
	}

	public HttpURLConnection createConnection(String urlString)
	{
		URL url;
		HttpURLConnection httpConnection = null;
		try
		{
			url = new URL(urlString);
			// openConnection only builds the connection object, and no request is sent until the
			// caller connects or reads.
			httpConnection = (HttpURLConnection)url.openConnection();
		}
		catch (MalformedURLException e)
		{
			DpsLog.e(DpsLogCategory.NETWORK, e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.NETWORK, e);
		}
		// Null when the string is not a valid URL or opening failed, so callers must check before
		// use.
		return httpConnection;
	}
}
