/*
 * Keeps the sign-in state of the entitlement server in private preferences and talks to that
 * server over HTTP. authenticate can first trade credentials for a token at the direct sign-in
 * service, then posts SignInWithToken or SignInWithCredentials through post, which parses every
 * answer with EntitlementParser whatever its status; setTicket stores the ticket and user name and
 * fires the token and authentication signals. logout, the queued renew and re-register jobs and
 * the receipt calls post the stored ticket, while getEntitlements sends it with a GET. The sign-in
 * state is read fresh from the preferences on each call, so there is no cached copy to keep in
 * step.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.EntitlementException;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.EntitlementsRetrievalException;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.ReceiptRegistrationException;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the entitlement server (Endpoints/EntitlementOrigin): signs the user in to a ticket,
 * which is kept in the preferences "EntitlementPrefs", lists the user's entitlements and registers
 * store receipts. Where the settings name an external sign-in (Endpoints/DirectEntitlement), the
 * credentials go there first and the sign-in uses the token it answers. The app's
 * AuthenticationProvider.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
	/**
	 * Names of the preference file and its two keys; renaming a key orphans a ticket already
	 * stored under the old name.
	 */
	static final String PREFERENCES = "EntitlementPrefs";
	static final String TICKET = "entitlementTicket";
	static final String USER_NAME = "entitlementUserName";

	private final HttpUtils _httpUtils;
	private final SettingsService _settingsService;
	private final DeviceUtils _deviceUtils;
	private final DirectEntitlementService _directEntitlementService;
	private final EntitlementParser _parser;
	private final BackgroundExecutor _executor;
	private final SharedPreferences _preferences;
	/**
	 * The authentication signal fires only when the signed-in state flips, while the token signal
	 * fires on every setTicket, even with an unchanged value.
	 */
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
	private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

	@Inject
	public EntitlementService(SignalFactory signalFactory, HttpUtils httpUtils, SettingsService settingsService, DeviceUtils deviceUtils,
			SharedPreferencesFactory sharedPreferencesFactory, DirectEntitlementService directEntitlementService, EntitlementParser parser,
			BackgroundExecutor executor)
	{
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_directEntitlementService = directEntitlementService;
		_parser = parser;
		_executor = executor;
		// MODE_PRIVATE keeps the preference file readable by this app only.
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		_authenticationChangedSignal = signalFactory.createSignal();
		_tokenChangedSignal = signalFactory.createSignal();
	}

	@Override
	public boolean isAuthenticated()
	{
		// Signed in just means a ticket is stored; nothing here checks it with the server, so a
		// ticket the server no longer accepts still counts until queueAuthenticate or logout
		// clears it.
		return getTicket() != null;
	}

	/** The sign-in ticket that the distribution and entitlement calls carry; null when signed out. */
	public String getTicket()
	{
		return _preferences.getString(TICKET, null);
	}

	/** The token handed to the JavaScript libraries: the current ticket. */
	public String getToken()
	{
		return getTicket();
	}

	public String getUserName()
	{
		return _preferences.getString(USER_NAME, null);
	}

	/**
	 * Signs in with a user name and password, or with a token that an external sign-in gave. Throws
	 * EntitlementException INVALID_CREDENTIALS when the server refuses them; a failure to reach the
	 * server is a temporary EntitlementException.
	 */
	@Override
	public boolean authenticate(String username, String password, String token) throws Exception
	{
		// The external sign-in runs only when no token was passed in and the setting names an
		// endpoint; a caller that already has a token goes straight to SignInWithToken.
		if (Strings.isNullOrEmpty(token) && !Strings.isNullOrEmpty(_settingsService.getString("Endpoints/DirectEntitlement")))
		{
			DirectEntitlementResponse external;
			try
			{
				external = _directEntitlementService.getToken(username, password);
			}
			catch (IOException e)
			{
				// The trailing true marks this as temporary, unlike the INVALID_CREDENTIALS
				// refusals built by refusal.
				throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "External sign-in not reachable", e, true);
			}
			// An empty token counts as a refusal, classed by the external service's status: 401 or
			// 403 give INVALID_CREDENTIALS, anything else SERVICE_UNAVAILABLE.
			if (Strings.isNullOrEmpty(external.token))
			{
				throw refusal("External sign-in", external.httpResponseCode);
			}
			token = external.token;
		}

		List<NameValuePair> form = new ArrayList<NameValuePair>();
		String call;
		if (!Strings.isNullOrEmpty(token))
		{
			call = "SignInWithToken";
			form.add(new BasicNameValuePair("authToken", token));
		}
		else
		{
			call = "SignInWithCredentials";
			form.add(new BasicNameValuePair("emailAddress", Strings.nullToEmpty(username)));
			form.add(new BasicNameValuePair("password", Strings.nullToEmpty(password)));
		}
		// The device id goes with both kinds of sign-in.
		form.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));

		EntitlementParser.Result result = post(call, form);
		// post returns a result even for error statuses, so success is judged by the ticket, not
		// the status; a 200 answer without a ticket element still fails, as a temporary
		// SERVICE_UNAVAILABLE.
		if (result.ticket == null)
		{
			throw refusal("Sign-in", result.httpResponseCode);
		}
		// A token sign-in may come without a user name; then the name the server answered is
		// stored instead.
		setTicket(result.ticket, Strings.isNullOrEmpty(username) ? result.userName : username);
		return true;
	}

	/** Forgets the ticket (and tells the server, where it can be reached). */
	@Override
	public void logout()
	{
		final String ticket = getTicket();
		if (ticket != null)
		{
			try
			{
				// The status of SignOut is not checked, and a server that can't be reached is only
				// logged; the local ticket is dropped either way, so the device always ends signed
				// out.
				post("SignOut", ticketForm(ticket));
			}
			catch (EntitlementException e)
			{
				DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Sign-out not sent to the server");
			}
			// Clearing the ticket fires the token signal with null and, since a ticket was stored,
			// the authentication signal with false.
			setTicket(null, null);
		}
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal()
	{
		return _authenticationChangedSignal;
	}

	public Signal<String> getTokenChangedChangedSignal()
	{
		return _tokenChangedSignal;
	}

	/** The signed-in user's entitlements; none when signed out. */
	public List<Entitlement> getEntitlements() throws EntitlementsRetrievalException
	{
		return getEntitlements(null);
	}

	/** The signed-in user's entitlements to these products (all of them for null). */
	public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementsRetrievalException
	{
		String ticket = getTicket();
		if (ticket == null)
		{
			// Signed out returns a fresh empty list without touching the network.
			return new ArrayList<Entitlement>();
		}
		List<NameValuePair> params = ticketForm(ticket);
		if (productIds != null)
		{
			// Product ids travel as one comma-joined parameter with nulls skipped, e.g. [a, null,
			// b] is sent as "a,b".
			params.add(new BasicNameValuePair("productIds", Joiner.on(',').skipNulls().join(productIds)));
		}
		HttpURLConnection connection = null;
		try
		{
			// A GET: with a null form, open sends the ticket and product ids as query parameters.
			connection = open(url("entitlements"), params, null);
			int responseCode = connection.getResponseCode();
			if (!HttpUtils.isHttpSuccessful(responseCode))
			{
				// A 401 maps to INVALID_TICKET, every other non-success status to BAD_RESPONSE.
				throw new EntitlementsRetrievalException(errorCode(responseCode), "Entitlements refused with " + responseCode);
			}
			return _parser.parseResult(connection.getInputStream()).entitlements;
		}
		catch (IOException e)
		{
			throw new EntitlementsRetrievalException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Entitlements not reachable", e);
		}
		catch (EntitlementParserException e)
		{
			throw new EntitlementsRetrievalException(ViewerExceptionCode.PARSE_ERROR, "Entitlements unreadable", e);
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/** Registers the store receipt of one folio's purchase with the signed-in user. */
	public void registerReceipt(String folioId, Receipt receipt) throws ReceiptRegistrationException
	{
		// getTicket may be null when signed out; ticketForm then sends an empty ticket and the
		// server's answer decides.
		List<NameValuePair> form = ticketForm(getTicket());
		form.add(new BasicNameValuePair("folioId", folioId));
		registerReceipt("RegisterReceipt", form, receipt);
	}

	public void registerSubscriptionReceipt(Receipt receipt) throws ReceiptRegistrationException
	{
		registerReceipt("RegisterSubscriptionReceipt", ticketForm(getTicket()), receipt);
	}

	private void registerReceipt(String call, List<NameValuePair> form, Receipt receipt) throws ReceiptRegistrationException
	{
		// The receipt goes as its productId plus its toString form.
		form.add(new BasicNameValuePair("productId", receipt.productId));
		form.add(new BasicNameValuePair("receipt", receipt.toString()));
		EntitlementParser.Result result;
		try
		{
			result = post(call, form);
		}
		catch (EntitlementException e)
		{
			// Transport and parse failures keep their error code and message but are rethrown as
			// the exception type this method declares.
			throw new ReceiptRegistrationException(e.getErrorCode(), e.getMessage());
		}
		// Unlike sign-in, success here is the answer's status, which post has set to the real HTTP
		// status.
		if (!HttpUtils.isHttpSuccessful(result.httpResponseCode))
		{
			ViewerExceptionCode code = ViewerExceptionCode.UNKNOWN_ERROR;
			// Known server error codes map to specific viewer codes; any other or missing
			// errorCode stays UNKNOWN_ERROR.
			if ("InvalidPurchase".equals(result.errorCode))
			{
				code = ViewerExceptionCode.INVALID_PURCHASE;
			}
			else if ("PublicationConfiguration".equals(result.errorCode))
			{
				code = ViewerExceptionCode.PUBLICATION_CONFIGURATION;
			}
			else if ("NotFound".equals(result.errorCode))
			{
				code = ViewerExceptionCode.NOT_FOUND;
			}
			throw new ReceiptRegistrationException(code, "Receipt refused: " + result.errorCode);
		}
	}

	/** After an upgrade: renews the stored ticket, in the background. */
	public void queueAuthenticate()
	{
		// Runs on the background executor, so the caller returns at once and learns neither
		// success nor failure.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The ticket is read again inside the task, so a logout before it runs turns it
				// into a no-op.
				String ticket = getTicket();
				if (ticket != null)
				{
					try
					{
						EntitlementParser.Result result = post("RenewTicket", ticketForm(ticket));
						// Outcomes: a new ticket replaces the old one; no ticket with a success
						// status, 401 or 403 falls through to setTicket with null and signs the
						// user out; no ticket with any other status throws, is only logged, and
						// keeps the old ticket.
						if (result.ticket == null && !HttpUtils.isHttpSuccessful(result.httpResponseCode)
								&& result.httpResponseCode != HttpURLConnection.HTTP_UNAUTHORIZED
								&& result.httpResponseCode != HttpURLConnection.HTTP_FORBIDDEN)
						{
							throw refusal("Ticket renewal", result.httpResponseCode);
						}
						// The stored user name stays with a renewed ticket and is cleared together
						// with a dropped one.
						setTicket(result.ticket, result.ticket == null ? null : getUserName());
					}
					catch (EntitlementException e)
					{
						DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Ticket not renewed");
					}
				}
			}
		});
	}

	/** After an upgrade: registers this device with the signed-in user again, in the background. */
	public void queueReregisterDevice()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String ticket = getTicket();
				if (ticket != null)
				{
					// The RegisterDevice answer is not inspected; only a server that can't be
					// reached or read gets logged.
					List<NameValuePair> form = ticketForm(ticket);
					form.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
					try
					{
						post("RegisterDevice", form);
					}
					catch (EntitlementException e)
					{
						DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Device not registered again");
					}
				}
			}
		});
	}

	private void setTicket(String ticket, String userName)
	{
		// Taken before the write, because isAuthenticated reads the very preference the next line
		// changes.
		boolean wasAuthenticated = isAuthenticated();
		// commit writes synchronously before the signals fire, so listeners calling getTicket see
		// the new value; a null value passed to putString removes the key, which getTicket then
		// reads as null.
		_preferences.edit().putString(TICKET, ticket).putString(USER_NAME, userName).commit();
		_tokenChangedSignal.dispatch(ticket);
		// The authentication signal fires only on a change; renewing one ticket with another
		// dispatches nothing here.
		if (wasAuthenticated != (ticket != null))
		{
			_authenticationChangedSignal.dispatch(ticket != null);
		}
	}

	/**
	 * POSTs a form to the entitlement server and reads its result, whatever status it has; only a
	 * server that can't be reached or read throws (a temporary EntitlementException).
	 */
	private EntitlementParser.Result post(String call, List<NameValuePair> form) throws EntitlementException
	{
		HttpURLConnection connection = null;
		try
		{
			connection = open(url(call), null, form);
			int responseCode = connection.getResponseCode();
			// An error status still carries a body, found on the error stream; when the chosen
			// stream is null, an empty Result is used instead.
			InputStream body = HttpUtils.isHttpSuccessful(responseCode) ? connection.getInputStream() : connection.getErrorStream();
			EntitlementParser.Result result = body == null ? new EntitlementParser.Result() : _parser.parseResult(body);
			// The transport status replaces whatever httpResponseCode attribute the body had, so
			// callers always judge by the real status.
			result.httpResponseCode = responseCode;
			return result;
		}
		catch (IOException e)
		{
			throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, call + ": entitlement server not reachable", e, true);
		}
		catch (EntitlementParserException e)
		{
			throw new EntitlementException(ViewerExceptionCode.PARSE_ERROR, call + ": unreadable answer", e, true);
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/** A GET with query parameters, or a POST of the form. */
	private HttpURLConnection open(String url, List<NameValuePair> query, List<NameValuePair> form) throws IOException
	{
		// A null form means a GET with the query parameters; any form, even an empty one, makes a
		// POST.
		HttpURLConnection connection = form == null ? _httpUtils.createConnection(url, query) : _httpUtils.createConnection(url, null, form, "POST");
		if (connection == null)
		{
			throw new IOException("No connection available for " + url);
		}
		return connection;
	}

	private String url(String call)
	{
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), call);
	}

	private static List<NameValuePair> ticketForm(String ticket)
	{
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// A null ticket is sent as an empty value rather than left out.
		form.add(new BasicNameValuePair("ticket", Strings.nullToEmpty(ticket)));
		return form;
	}

	private static ViewerExceptionCode errorCode(int responseCode)
	{
		return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ? ViewerExceptionCode.INVALID_TICKET : ViewerExceptionCode.BAD_RESPONSE;
	}

	/** 401/403 mean wrong credentials; anything else is the server's trouble, worth another try. */
	private static EntitlementException refusal(String what, int responseCode)
	{
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN)
		{
			return new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, what + " refused the credentials");
		}
		return new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, what + " failed with " + responseCode, true);
	}
}
