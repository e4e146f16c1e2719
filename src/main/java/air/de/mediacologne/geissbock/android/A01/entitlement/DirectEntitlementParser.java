/*
 * Builds the XML credentials body for the sign-in request and reads the sign-in reply into a
 * DirectEntitlementResponse. Both methods keep no state, so the single shared instance can serve
 * every caller. Parsing uses the createParser, readXmlTextNoFail and skipTag helpers from
 * BaseXmlParser.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser
{
    @Inject
    DirectEntitlementParser()
    {
    }
    
//    <credentials>
//            <emailAddress>...</emailAddress>
//            <password>...</password>
//    </credentials>
    public String createCredentialsPayload(String username, String password) throws DirectEntitlementParserException
    {
        // The content escaper replaces markup characters in user text, so "a&b" becomes "a&amp;b"
        // and cannot break the element structure.
        Escaper escaper = XmlEscapers.xmlContentEscaper();
        
        // A null Locale applies no localization, and a null username or password becomes an empty
        // element.
        String credentials = 
                String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", 
                              escaper.escape(username == null ? "" : username), 
                              escaper.escape(password == null ? "" : password));
        return credentials;
        
    }
    
//    <result httpResponseCode=\"200\" errorCode=\"2002\">
//        <authToken>token</authToken>
//    </result>
    public DirectEntitlementResponse parseSignInResponse(InputStream input) throws DirectEntitlementParserException
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        
        try
        {
            // With a null input the default response is returned: httpResponseCode -1, null token
            // and null errorCode.
            if (input != null)
            {
                XmlPullParser parser = createParser(input);
                // The loop stops at the first END_TAG that next() returns. Nested elements must
                // therefore be consumed by the helper calls so that their end tags are not seen
                // here.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() == XmlPullParser.START_TAG)
                    {
                    	String name = parser.getName();
                        if (name.equals("result"))
                        {
                            // Integer.parseInt throws NumberFormatException when the attribute is
                            // missing or not numeric. The catch below wraps that exception.
                            response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                            // errorCode is kept as text and is null when the attribute is absent.
                            response.errorCode = parser.getAttributeValue(null, "errorCode");
                        }
                        else if (name.equals("authToken"))
                        {
                            response.token = readXmlTextNoFail(parser);
                        }
                        else
                        {
                        	// Unknown elements are skipped together with all their children.
                        	skipTag(parser);
                        }
                    }
                } 
            }
        }
        catch (IOException e)
        {
            throw new DirectEntitlementParserException(e);
        }
        catch (XmlPullParserException e)
        {
            throw new DirectEntitlementParserException(e);
        }
        catch (NumberFormatException e)
        {
        	throw new DirectEntitlementParserException(e);
        }
        finally
        {
            // The stream is closed on every path. Failures on close are ignored so that they do
            // not replace the parse result or the original exception.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e)
                {
                    // do nothing
                }
            }
        }
        
        return response;
    }
}
