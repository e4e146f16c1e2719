/*
 * Checks the app's bundled assets for HTML entry pages: whether a banner and an offline library
 * are packaged. Each is decided by an index.html file sitting directly in its assets folder.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {
	private Context _context;

	@Inject
	public AssetUtils(Context context) {
		_context = context;
	}

	/**
	 * Returns true only if banner/index.html sits at the top of that folder; subfolders are not
	 * searched. An IOException from listing is logged and gives false.
	 */
	public boolean evaluateBannerAvailability() {
		try {
			String[] rootDirectoryFiles = _context.getAssets().list("banner");
			for (String rootDirectoryFile : rootDirectoryFiles) {
				if ("index.html".equals(rootDirectoryFile)) {
					return true;
				}
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
		}

		return false;
	}

    /**
     * Checks whether there is an offline library available in the app's asset directory
     *
     * @return true if there is an offline library in the assets directory
     */
    public boolean isHtmlLibraryAvailable() {
        boolean result = false;
        String[] list;
        try {
            list = _context.getAssets().list("library");
            // The same test as the banner check, applied to the library folder.
            result = Arrays.asList(list).contains("index.html");
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
        }
		return result;
    }
}
