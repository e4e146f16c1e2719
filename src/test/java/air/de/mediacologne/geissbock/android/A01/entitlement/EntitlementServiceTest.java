/*
 * Signs in against the local server through the app's EntitlementService and checks what the
 * LibraryModel and the entitlement lists show afterwards. assertRefused is shared by two tests: a
 * wrong password must raise a non-temporary EntitlementException with INVALID_CREDENTIALS and
 * leave the service signed out. One test first starts network monitoring and checks the configured
 * direct-entitlement endpoint, then signs in again.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.EntitlementException;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import java.util.Arrays;
import java.util.List;

import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in and entitlements against the stand-in of stubs/server (users of stubs/server/users.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest
{
	/**
	 * Product id of the paid sample, the only entitlement the signed-in user holds.
	 */
	private static final String PAID = "de.mediacologne.geissbock.sample.paid";

	private ObjectGraph _graph;
	private EntitlementService _entitlementService;

	@Before
	public void setUp()
	{
		_graph = MainApplication.getApplication().getApplicationGraph();
		_entitlementService = _graph.get(EntitlementService.class);
	}

	@Test
	public void signsAKnownUserInAndListsTheUsersEntitlements() throws Exception
	{
		LibraryModel libraryModel = _graph.get(LibraryModel.class);
		assertFalse(libraryModel.isSignedIn());
		assertTrue(_entitlementService.authenticate("reader@example.com", "reader-pass", null));
		assertTrue(libraryModel.isSignedIn()); // the app's AuthenticationProvider is this EntitlementService
		assertEquals("reader@example.com", _entitlementService.getUserName());

		List<Entitlement> entitlements = _entitlementService.getEntitlements();
		assertEquals(1, entitlements.size());
		assertEquals(PAID, entitlements.get(0).productId);
		assertEquals("integrator", entitlements.get(0).type);

		// Logging out clears both the sign-in state and the entitlement list.
		_entitlementService.logout();
		assertFalse(libraryModel.isSignedIn());
		assertTrue(_entitlementService.getEntitlements().isEmpty());
	}

	@Test
	public void refusesAWrongPassword() throws Exception
	{
		assertRefused();
	}

	@Test
	public void signsInThroughTheExternalSignInThatTheConfigServiceNames() throws Exception
	{
		// Network monitoring is started before the endpoint lookup and the sign-ins that follow.
		_graph.get(NetworkUtils.class).monitorNetworkState();
		assertEquals("http://localhost:18080/directentitlement", _graph.get(SettingsService.class).getString("Endpoints/DirectEntitlement"));
		assertRefused();
		assertTrue(_entitlementService.authenticate("reader@example.com", "reader-pass", null));
		// Asking for the paid id plus an unknown one returns the paid entitlement first.
		assertEquals(PAID, _entitlementService.getEntitlements(Arrays.asList(PAID, "other")).get(0).productId);
	}

	private void assertRefused() throws Exception
	{
		try
		{
			_entitlementService.authenticate("reader@example.com", "wrong", null);
			// fail throws AssertionError, not EntitlementException, so it is not caught below.
			fail("signed in with a wrong password");
		}
		catch (EntitlementException e)
		{
			assertEquals(ViewerExceptionCode.INVALID_CREDENTIALS, e.getErrorCode());
			assertFalse(e.temporary);
		}
		assertFalse(_entitlementService.isAuthenticated());
	}
}
