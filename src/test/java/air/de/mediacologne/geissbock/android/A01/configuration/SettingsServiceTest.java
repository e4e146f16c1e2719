/*
 * Checks that the shipped settings come back through SettingsService with their types: strings,
 * booleans, a float, the list of renditions and the marketplace.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings job: the app's graph hands out SettingsService, which reads the shipped
 * res/raw/application_settings.xml through LocalSettingsReader.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest
{
	@Test
	public void shippedSettingsComeBackTyped()
	{
		// Robolectric creates the application class the manifest names; the cast needs it to be
		// MainApplication.
		MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
		SettingsService settings = application.getApplicationGraph().get(SettingsService.class);

		assertEquals("geissbock", settings.getString("AccountId"));
		assertEquals("http://localhost:18080/forgot.html", settings.getString("SignInUi/ForgotPasswordUrl"));
		assertFalse(settings.isAdobeContentViewer());
		// Booleans come back as Boolean objects and are compared with Boolean.TRUE and
		// Boolean.FALSE, so a null for a missing key fails the test.
		assertEquals(Boolean.TRUE, settings.getBoolean("Analytics/ShowOptInDialog"));
		assertEquals(Boolean.FALSE, settings.getBoolean("AutoOpenFolioAfterDownload"));
		assertEquals(Float.valueOf(1.0f), settings.getFloat("ScaleUpFoliosMaximum"));
		// The renditions are copied into a list and compared in order, so 1024x768 must come
		// before 1280x800; the server string joins the same pairs with commas.
		assertEquals(Arrays.asList(new TargetDimension(1024, 768), new TargetDimension(1280, 800)),
				new ArrayList<TargetDimension>(settings.getSupportedRenditions()));
		assertEquals("1024x768,1280x800", settings.getSupportedRenditionsAsServerString());
		assertEquals(Marketplace.GOOGLE, settings.getMarketplace());
	}
}
