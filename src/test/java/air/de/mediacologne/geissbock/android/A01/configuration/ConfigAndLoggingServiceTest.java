/*
 * Runs the app's settings, config and logging services against the shared local stub server on
 * port 18080. One test checks that the first endpoint read replaces the shipped endpoints with the
 * config service's answer, and asks that service directly. The other reads the server's logging
 * counter before and after sending a client event.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The config and logging services against the local server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndLoggingServiceTest
{
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	@Test
	public void theConfigServicePointsTheEndpointsAtTheLocalServer()
	{
		// Has to come before the first endpoint read below, since that read is what contacts the
		// config service.
		_graph.get(NetworkUtils.class).monitorNetworkState(); // as the library screen does: the app is online
		SettingsService settings = _graph.get(SettingsService.class);
		// the first read of an endpoint asks the config service (once) and applies its answer
		assertEquals("http://localhost:18080/origin", settings.getString("Endpoints/FulfillmentOrigin"));
		assertEquals("http://localhost:18080/directentitlement", settings.getString("Endpoints/DirectEntitlement"));
		// Asks the config service directly, with the endpoint, account and integrator taken from
		// settings and null as the last argument.
		ConfigService.ViewerRoleResponse response = _graph.get(ConfigService.class).getViewerRoleEndpoints(
				settings.getString("Endpoints/ConfigurationServiceOrigin"), settings.getString("AccountId"), settings.getString("IntegratorId"), null);
		assertEquals("http://localhost:18080", response.endpoints.get("origin"));
	}

	@Test
	public void aClientEventReachesTheLoggingService() throws Exception
	{
		// Only a rise of the server's counter is checked, not an exact value, so other clients
		// logging at the same time do not break the test.
		int before = logEvents();
		_graph.get(LoggingService.class).sendClientEvent("sample-free", "TEST", "from a test", null);
		assertTrue(logEvents() > before);
	}

	private static int logEvents() throws Exception
	{
		// The status page is read as a properties document; parseInt throws a
		// NumberFormatException if it has no logEvents entry.
		Properties status = new Properties();
		InputStream in = new URL("http://localhost:18080/status").openStream();
		status.load(in);
		in.close();
		return Integer.parseInt(status.getProperty("logEvents"));
	}
}
