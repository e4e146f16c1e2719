/*
 * Answers three questions about a folio descriptor: the orientations all of its articles share,
 * whether the library holds a viewable folio with its id, and whether it has a subpath.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioDescriptorUtils {
	@Inject LibraryModel _libraryModel;

	@Inject
	public FolioDescriptorUtils() {}
	
	/**
	 * Seeds the result with the first article's orientations, then folds in every article's
	 * non-null orientations with lowestCommonSupportedOrientation. It returns NONE as soon as that
	 * appears, and an empty article list yields null.
	 */
	public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor folioDescriptor) {
		SupportedOrientations supportedOrientations = null;
	   if(!folioDescriptor.articleDescriptors.isEmpty()){
		   supportedOrientations = folioDescriptor.articleDescriptors.get(0).orientations;

		   for (ArticleDescriptor articleDescriptor: folioDescriptor.articleDescriptors) {
			   if(articleDescriptor.orientations != null) {
				   supportedOrientations = SupportedOrientations.lowestCommonSupportedOrientation(supportedOrientations, articleDescriptor.orientations);
		 		  if(supportedOrientations == SupportedOrientations.NONE) {
					   return supportedOrientations;
				   }
			   }
		   }
	   }
	   return supportedOrientations;
	}
	
	/**
	 * Returns true if the library knows the folio of the given descriptor and that folio is viewable.
	 */
	public boolean isViewable(FolioDescriptor folioDescriptor) {
		// An unknown id gives null here, which the next line maps to false.
		Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
		return folio != null ?  folio.isViewable() : false;
	}
	
	/**
	 * True when subpath is neither null nor empty.
	 */
	public boolean isStage(FolioDescriptor folioDescriptor) {
		return !Strings.isNullOrEmpty(folioDescriptor.subpath);
	}
	
}
