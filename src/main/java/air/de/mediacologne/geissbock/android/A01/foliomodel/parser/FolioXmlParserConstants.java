/*
 * Holds shared parser constants, here a default target viewer version built as Version(20, 0).
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.utils.Version;

final class FolioXmlParserConstants
{
    static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
