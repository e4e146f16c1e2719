/*
 * Turns one entitlement-server XML answer into a Result by walking the pull parser's start tags in
 * document order, whatever their nesting. The result tag gives the status and error code, ticket
 * and userName give their text, and every entitlement tag adds one Entitlement built from its
 * attributes. Read, syntax and number failures all surface as EntitlementParserException, and the
 * input stream is closed in every case.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the entitlement server's answers (stubs/server/samples/FORMAT.md):
 * {@code <result httpResponseCode="200" errorCode="..."><ticket/><userName/><entitlements><entitlement .../></entitlements></result>}.
 */
@Singleton
public class EntitlementParser extends BaseXmlParser
{
	/** One answer: the code and error the server named, and what it carried. */
	public static class Result
	{
		/**
		 * -1 stays when the result tag or its httpResponseCode attribute is missing;
		 * EntitlementService.post overwrites it with the transport status in any case.
		 */
		public int httpResponseCode = -1;
		public String errorCode = null;
		public String ticket = null;
		public String userName = null;
		/**
		 * Starts empty rather than null, so callers can iterate it even when the answer lists no
		 * entitlement.
		 */
		public List<Entitlement> entitlements = new ArrayList<Entitlement>();
	}

	@Inject
	EntitlementParser()
	{
	}

	public Result parseResult(InputStream input) throws EntitlementParserException
	{
		Result result = new Result();
		try
		{
			XmlPullParser parser = createParser(input);
			// Tags are matched by name alone, so a ticket element at any depth is taken, and a
			// later duplicate overwrites an earlier one.
			while (parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}
				String name = parser.getName();
				if (name.equals("result"))
				{
					result.httpResponseCode = convertToInt(parser.getAttributeValue(null, "httpResponseCode"), -1);
					result.errorCode = parser.getAttributeValue(null, "errorCode");
				}
				else if (name.equals("ticket"))
				{
					result.ticket = readXmlText(parser);
				}
				else if (name.equals("userName"))
				{
					result.userName = readXmlText(parser);
				}
				else if (name.equals("entitlement"))
				{
					Entitlement entitlement = new Entitlement();
					entitlement.productId = parser.getAttributeValue(null, "productId");
					entitlement.type = parser.getAttributeValue(null, "type");
					entitlement.subscriberId = parser.getAttributeValue(null, "subscriberId");
					entitlement.subscriberType = parser.getAttributeValue(null, "subscriberType");
					result.entitlements.add(entitlement);
				}
			}
		}
		catch (IOException e)
		{
			throw new EntitlementParserException(e);
		}
		catch (XmlPullParserException e)
		{
			throw new EntitlementParserException(e);
		}
		catch (NumberFormatException e)
		{
			// Catching NumberFormatException turns a bad number into the same checked exception as
			// a read or syntax error.
			throw new EntitlementParserException(e);
		}
		finally
		{
			try
			{
				// The parser closes the stream, so callers hand it over; a failing close is
				// swallowed so it can't replace the result or the exception already thrown.
				input.close();
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
		return result;
	}
}
