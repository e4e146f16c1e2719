package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Collection of methods, that operate on renditions
 * to obtain the best suitable rendition
 *
 */
@Singleton
public class RenditionUtils {

    @Inject
    LibraryModel _libraryModel;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    FolioDescriptorUtils _folioDescriptorUtils;

    @Inject
    public RenditionUtils() {

    }

    /**
     *  filterFolioByRenditions filters all folio descriptors by 
     *  their available renditions. When there are more 
     *  than one rendition the best rendition will be found 
     *  and returned
     *
     * @param folios       the folios to filter
     * @return the filtered list of folios
     */
    public List<FolioDescriptor> filterFolioByRenditions (List<FolioDescriptor> folios) {
        // use map using the folio issue id for filtering
        Map<String, FolioDescriptor> bestFolioPerIssue = new HashMap<String, FolioDescriptor>();



        // get the device dimensions and orientation once
        Dimension portraitDimension = _deviceUtils.getPortraitDisplaySpace();
        Dimension landscapeDimension = _deviceUtils.getLandscapeDisplaySpace();
        Orientation orientationInfo = _deviceUtils.getDefaultOrientation();

        // run over all folio, and put the best folio in the map choosen by comparison
        for (FolioDescriptor folio : folios) {
            String issueId = folio.issueId;

            // folios and stage folios with the same id should be different, so how to filter?
            if (_folioDescriptorUtils.isStage(folio)) {
                // Stage folios get their subpath appended to the key, so a stage folio and a
                // regular folio with the same issue id are both kept. For example, issue id "abc"
                // with subpath "p" gives the key "abc_p".
                issueId += "_" + folio.subpath;
            }

            // The first folio seen for a key is kept as it is. Later folios can replace it only
            // while it is not viewable.
            FolioDescriptor existingFolio = bestFolioPerIssue.get(issueId);
            if (existingFolio == null) {
                bestFolioPerIssue.put(issueId, folio);
            } else if (!_folioDescriptorUtils.isViewable(existingFolio)) {
                // A viewable folio replaces a non-viewable one without any comparison. Renditions
                // are compared only when neither folio is viewable.
                if (_folioDescriptorUtils.isViewable(folio)){
                    bestFolioPerIssue.put(issueId, folio);
                } else {
                    int comparisonResult = this.compareFolioRenditions(folio, existingFolio, portraitDimension, landscapeDimension, orientationInfo);
                    if (comparisonResult > 0) {
                        // folio is better, assign to the filtered list
                        bestFolioPerIssue.put(issueId, folio);
                    } else if (comparisonResult == 0) {
                        // for comparison, use the date
                        Date folioDate = folio.date;
                        Date existingFolioDate = existingFolio.date;

                        // On a tie, a dated folio beats an undated one, and the earlier date wins.
                        // An undated newcomer never replaces the stored folio.
                        if ((folioDate != null && existingFolioDate == null) ||
                                (folioDate != null && existingFolioDate != null && folioDate.before(existingFolioDate))) {
                            bestFolioPerIssue.put(issueId, folio);
                        }
                    }
                }
            }
        }

        // Results come out in HashMap iteration order, not in input order.
        return new ArrayList<FolioDescriptor>(bestFolioPerIssue.values());
    }

    /**
     *  getFolioPixelCount returns the pixel count of a folio
     *
     * @param fd the folio descriptor of the folio
     * @return the amount of pixels in the folio
     */
    protected Integer getFolioPixelCount(FolioDescriptor fd) {
        // targetDimensions must be non-null. The product is computed in int, e.g. 768 x 1024 =
        // 786432, and it wraps if it exceeds Integer.MAX_VALUE.
        TargetDimension dim = fd.targetDimensions;
        return dim.narrowDimension * dim.wideDimension;
    }

    /**
     * largerThanDisplaySpace evaluates whether a folio is larger than the display under 
     * both possible orientations of the display
     *
     * @param fd the folio descriptor of the folio
     * @param portraitDisplaySpace dimensions of the display in portrait mode
     * @param landscapeDimension dimensions of the display in landscape mode
     *
     * @return <map:Orientation, big: 0 or 1>
     */
    protected Map<Orientation, Integer> largerThanDisplaySpace(FolioDescriptor fd, Dimension portraitDisplaySpace, Dimension landscapeDimension) {
        // Orientations the folio does not support stay 0, so they never count as larger.
        Map<Orientation, Integer> retval = new HashMap<Orientation, Integer>();
        retval.put(Orientation.LANDSCAPE,0);
        retval.put(Orientation.PORTRAIT,0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(fd);
        TargetDimension dim = fd.targetDimensions;

        // A null result from evaluateSupportedOrientations is treated like BOTH.
        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            // In portrait the narrow side is compared with the display width and the wide side
            // with the height. Because the test is >=, an exact fit also counts as larger.
            boolean isLarger = (dim.narrowDimension >= portraitDisplaySpace.width && dim.wideDimension >= portraitDisplaySpace.height );
            if (isLarger) {
                retval.put(Orientation.PORTRAIT, 1);
            }
        }

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            // In landscape the sides swap: narrow is compared with height and wide with width.
            boolean isLarger = (dim.narrowDimension >= landscapeDimension.height && dim.wideDimension >= landscapeDimension.width );
            if (isLarger) {
                retval.put(Orientation.LANDSCAPE, 1);
            }
        }

        return retval;
    }

    /**
     * getFolioLetterBoxArea  evaluates how much area a folio views under 
     * both possible orientations of the display. When the folio 
     * is smaller than the display, the area becomes greater
     *
     * @param fd the folio descriptor of the folio
     * @param portraitDisplaySpace dimensions of the display in portrait mode
     * @param landscapeDimension dimensions of the display in landscape mode
     *
     * @return  <map:Orientation, area: uint>
     */
    protected Map<Orientation, Integer> getFolioLetterBoxArea(FolioDescriptor fd, Dimension portraitDisplaySpace, Dimension landscapeDimension) {
        Map<Orientation, Integer> retval = new HashMap<Orientation, Integer>();
        // max value means to use as minimum
        retval.put(Orientation.LANDSCAPE,Integer.MAX_VALUE);
        retval.put(Orientation.PORTRAIT,Integer.MAX_VALUE);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(fd);
        TargetDimension dim = fd.targetDimensions;

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            // This scales the folio to the display height and takes the resulting width. For a
            // 768x1024 folio on an 800x1280 portrait display: w = 768*1280/1024 = 960, which
            // exceeds 800.
            int w = (int) ((float) dim.narrowDimension * portraitDisplaySpace.height / dim.wideDimension);

            int area;
            if (w > portraitDisplaySpace.width) {
                w = portraitDisplaySpace.width;
                // The folio is width-limited, so the band left above and below is measured. In the
                // example: h = 1024*800/768 = 1066, giving area = 800*(1280-1066) = 171200.
                int h = (int) ((float) dim.wideDimension * portraitDisplaySpace.width / dim.narrowDimension);
                area = w * (portraitDisplaySpace.height - h);
            } else {
                // The folio is height-limited, so the strips left at the sides are measured.
                area = portraitDisplaySpace.height * (portraitDisplaySpace.width - w);
            }

            retval.put(Orientation.PORTRAIT, area);
        }

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            // In landscape the wide side is scaled to the display height. For a 768x1024 folio on
            // a 1280x800 display: w = 1024*800/768 = 1066, giving area = 800*(1280-1066) = 171200.
            int w = (int) ((float) dim.wideDimension * landscapeDimension.height / dim.narrowDimension);

            int area;
            if (w > landscapeDimension.width) {
                w = landscapeDimension.width;
                int h = (int) ((float) dim.narrowDimension * landscapeDimension.width / dim.wideDimension);
                area = w * (landscapeDimension.height - h);
            } else {
                area = landscapeDimension.height * (landscapeDimension.width - w);
            }

            retval.put(Orientation.LANDSCAPE, area);
        }

        return retval;
    }

    /**
     * matchDisplaySpace evaluates whether a folio exactly matches the display under 
     * both possible orientations of the display. Means that the wide and narrow 
     * dimensions of the folio exactly match the dimensions of the display
     *
     * @param fd the folio descriptor of the folio
     * @param portraitDisplaySpace dimensions of the display in portrait mode
     * @param landscapeDimension dimensions of the display in landscape mode
     * @param orientationInfo the current orientation of the device
     * @return <map:Orientation, equals: uint>
     */
    protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor fd, Dimension portraitDisplaySpace, Dimension landscapeDimension, Orientation orientationInfo) {
        // 0 means no exact match for that orientation.
        Map<Orientation, Integer> retval = new HashMap<Orientation, Integer>();
        retval.put(Orientation.LANDSCAPE,0);
        retval.put(Orientation.PORTRAIT,0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(fd);
        TargetDimension dim = fd.targetDimensions;

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            boolean isEqual = (dim.narrowDimension == portraitDisplaySpace.width && dim.wideDimension == portraitDisplaySpace.height );
            if (isEqual) {
                // A match in the device orientation scores 2 and any other match scores 1. The sum
                // of both orientations is therefore at most 3.
                retval.put(Orientation.PORTRAIT, (orientationInfo == Orientation.PORTRAIT)?2:1);
            }
        }

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            boolean isEqual = (dim.narrowDimension == landscapeDimension.height && dim.wideDimension == landscapeDimension.width );
            if (isEqual) {
                retval.put(Orientation.LANDSCAPE, (orientationInfo == Orientation.LANDSCAPE)?2:1);
            }
        }

        return retval;
    }

    /**
     * compareFolioRenditions returns 1 when folio a is better suited for display, -1 
     * when folio b and 0 if no clear distinction could be done.
     *
     * @param fd_a the first folio descriptor of the folio
     * @param fd_b the second folio descriptor of the folio
     * @param portraitDisplaySpace dimensions of the display in portrait mode
     * @param landscapeDimension dimensions of the display in landscape mode
     * @param orientationInfo the current orientation of the device
     *
     * @return int
     */
    protected int compareFolioRenditions(FolioDescriptor fd_a, FolioDescriptor fd_b, Dimension portraitDisplaySpace, Dimension landscapeDimension, Orientation orientationInfo) {
        int retval;

        Map<Orientation, Integer> equals = this.matchDisplaySpace(fd_a, portraitDisplaySpace, landscapeDimension, orientationInfo);
        Integer equals_s1 = equals.get(Orientation.PORTRAIT) + equals.get(Orientation.LANDSCAPE);

        equals = this.matchDisplaySpace(fd_b, portraitDisplaySpace, landscapeDimension, orientationInfo);
        Integer equals_s2 = equals.get(Orientation.PORTRAIT) + equals.get(Orientation.LANDSCAPE);

        // An exact match in any orientation decides the result alone, and size is not looked at.
        if (equals_s1 > 0 || equals_s2 > 0) {
            retval = equals_s1.compareTo(equals_s2);
        } else {
            Map<Orientation, Integer> bigger = this.largerThanDisplaySpace(fd_a, portraitDisplaySpace, landscapeDimension);
            Integer bigger_s1 = bigger.get(Orientation.PORTRAIT) + bigger.get(Orientation.LANDSCAPE);

            bigger = this.largerThanDisplaySpace(fd_b, portraitDisplaySpace, landscapeDimension);
            Integer bigger_s2 = bigger.get(Orientation.PORTRAIT) + bigger.get(Orientation.LANDSCAPE);

            // if at least one folio is nowhere larger than the display, prefer the one larger in more orientations
            if (bigger_s1 * bigger_s2 == 0) {
                // Both folios are nowhere larger than the display, so the one with more pixels
                // wins.
                if (bigger_s1 == bigger_s2) {
                    retval = this.getFolioPixelCount(fd_a).compareTo(this.getFolioPixelCount(fd_b));
                } else {
                    retval = bigger_s1.compareTo(bigger_s2);
                }
            } else {
                // the smaller letterbox area is better, so the sign is reversed
                Map<Orientation, Integer> letter1 = this.getFolioLetterBoxArea(fd_a,portraitDisplaySpace,landscapeDimension);
                // The device orientation is compared first.
                Integer a1 = letter1.get(orientationInfo);

                Map<Orientation, Integer> letter2 = this.getFolioLetterBoxArea(fd_b,portraitDisplaySpace,landscapeDimension);
                Integer a2 = letter2.get(orientationInfo);

                retval = -(a1.compareTo(a2));

                // When still equal, then use the other orientation 
                if (retval == 0) {
                    // Any orientation other than PORTRAIT falls back to PORTRAIT as the opposite.
                    Orientation oppositeOrientation;
                    if (orientationInfo == Orientation.PORTRAIT) {
                        oppositeOrientation = Orientation.LANDSCAPE;
                    } else {
                        oppositeOrientation = Orientation.PORTRAIT;
                    }
                    a1 = letter1.get(oppositeOrientation);
                    a2 = letter2.get(oppositeOrientation);
                    retval = -(a1.compareTo(a2));
                }
            }
        }

        return retval;
    }
}
