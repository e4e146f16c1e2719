package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An object which handles opening folios.
 */
@Singleton
public class FolioOpenController
{

	@Inject
	SettingsService _settingsService;
	private Boolean _autoOpenConfig = null;

	/**
	 * Creates a new controller.
	 */
	@Inject
	public FolioOpenController()
	{
	}

	/**
	 * Checks if the specified folio can be opened automatically, such as after a download completes.
	 *
	 * @param folio The folio to check.
	 * @return true if the folio can be opened automatically; otherwise, false.
	 */
	public boolean canAutoOpenFolio(Folio folio)
	{
		if (_autoOpenConfig == null) {
			_autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
			if (_autoOpenConfig == null) {
				_autoOpenConfig = false;
			}
		}

		return _autoOpenConfig && folio.isViewable();
	}

	/**
	 * Opens the specified folio.
	 *
	 * @param folio The folio to open.
	 */
	public void openFolio(Folio folio)
	{
		Activity activity = MainApplication.getCurrentActivity();
		if (activity != null) {
			Intent folioIntent = new Intent(activity, FolioActivity.class);
			folioIntent.putExtra("folioId", folio.getId());
			folioIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(folioIntent);
		}
		else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
		}
	}

	/**
	 * Opens the folio located at the specified external folio directory
	 *
	 * @param folioDir The folio directory.
	 */
	public void openFolio(File folioDir)
	{
		Activity activity = MainApplication.getCurrentActivity();
		if (activity != null) {
			Intent folioIntent = new Intent(activity, FolioActivity.class);
			folioIntent.putExtra("folio_dir", Uri.fromFile(folioDir));
			folioIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(folioIntent);
		}
		else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
		}
	}
}
