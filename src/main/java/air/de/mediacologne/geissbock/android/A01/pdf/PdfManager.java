/*
 * Singleton that picks the PDF engine. getPdfLibrary returns the MuPDF or the Tetra library
 * depending on PdfUtils.enableMuPDF.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.utils.PdfUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager
{
	@Inject
	BackgroundExecutor _backgroundExecutor;
	PrioritizedTaskScheduler<Integer> _taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);

	@Inject
	public PdfManager()
	{
	}

	public PdfLibrary getPdfLibrary()
	{
		return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
	}

	/**
	 * Holder idiom: the JVM initializes a nested class once, on first access, so each library is
	 * created only when it is first chosen.
	 */
	private static class MuPdfLibraryHolder {
		public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
	}

	private static class TetraPdfLibraryHolder {
		public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
	}
}
