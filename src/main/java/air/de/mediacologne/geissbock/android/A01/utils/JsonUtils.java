/*
 * Injectable singleton with no fields or methods besides its constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils {

    @Inject
    public JsonUtils() {}

}
