/*
 * Contract for clearing queued downloads except the top one, monitoring a folio download and being
 * told that a folio was archived.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.model.Folio;

public interface DownloadManager
{
	void clearDownloadQueueExceptTop();

	void monitor( BaseFolioDownload<?> download );
	void informOfArchive( Folio folio );
}
