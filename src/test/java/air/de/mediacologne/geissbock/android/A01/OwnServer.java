package air.de.mediacologne.geissbock.android.A01;

import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.robolectric.util.ReflectionHelpers;

/**
 * A test's own local server (the shared one on 18080 stays as it is): on a free port, on a copy of
 * stubs/server (samples, users) with the test's settings over its server.properties. Run from the
 * repository's root.
 */
public class OwnServer
{
	private final File _dir;
	private final int _port;
	private Process _process;

	/**
	 * Starts it with these settings ("key=value") and points the app's endpoints at it (same paths,
	 * its port).
	 */
	public OwnServer(SettingsService settingsService, String... settings) throws Exception
	{
		_dir = Files.createTempDirectory("own-server").toFile();
		Path from = new File("stubs/server").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// the files keep their dates, so a change made later is newer than the library
				Files.copy(path, _dir.toPath().resolve(from.relativize(path).toString()), StandardCopyOption.COPY_ATTRIBUTES,
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		try (ServerSocket free = new ServerSocket(0)) {
			_port = free.getLocalPort();
		}
		restart(settings);
		// the endpoints as the config service gives them, then the same on the own port
		settingsService.getString("Endpoints/FulfillmentOrigin");
		for (Map.Entry<String, Object> setting : ReflectionHelpers.<Map<String, Object>> getField(settingsService, "_settings").entrySet()) {
			if (setting.getKey().startsWith("Endpoints/") && setting.getValue() instanceof String) {
				setting.setValue(((String) setting.getValue()).replace("localhost:18080", "localhost:" + _port));
			}
		}
	}

	/** Its copy of stubs/server. */
	public File getDir()
	{
		return _dir;
	}

	/**
	 * Stops it if it runs and starts it again with these settings over the ones it had; the server
	 * reads its samples and settings as it starts.
	 */
	public void restart(String... settings) throws Exception
	{
		stop();
		Properties properties = new Properties();
		File file = new File(_dir, "server.properties");
		try (FileReader in = new FileReader(file)) {
			properties.load(in);
		}
		properties.setProperty("port", String.valueOf(_port));
		for (String setting : settings) {
			properties.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		}
		try (FileWriter out = new FileWriter(file)) {
			properties.store(out, null);
		}
		_process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/LocalServer.java",
				file.getPath()).redirectErrorStream(true).redirectOutput(new File(_dir, "server.log")).start();
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			assertTrue("the own server stopped", _process.isAlive());
			try (Socket socket = new Socket("localhost", _port)) {
				return;
			} catch (IOException e) {
				assertTrue("timed out waiting for the own server", System.currentTimeMillis() < deadline);
				Thread.sleep(20);
			}
		}
	}

	private void stop() throws Exception
	{
		if (_process != null) {
			_process.destroy();
			assertTrue(_process.waitFor(20, TimeUnit.SECONDS));
			_process = null;
		}
	}

	/** Stops it and removes its folder. */
	public void remove() throws Exception
	{
		stop();
		try (Stream<Path> paths = Files.walk(_dir.toPath())) {
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
