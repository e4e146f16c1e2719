package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HorizontalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VerticalJustification;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Utilities for PDF layout calculations.
 */
public class PdfUtils {

  public static boolean engraveRenderedDuration = false;

  public static boolean enableMuPDF = true;

  /**
   * Scales both sides of the given size by the scale factor, rounding each.
   * @param viewSize the size to scale.
   */
  public static Dimension calScaledSize(Dimension viewSize, double scale) {
    // Each side is rounded separately: 1024x768 at 0.5 gives 512x384, and a side of 333 at 1.5
    // gives 499.5, which rounds to 500.
    return new Dimension((int) Math.round(viewSize.width * scale), (int) Math.round(viewSize.height * scale));
  }

  /**
   * Calculates the portion of the PDF (target rectangle) that will be displayed into the viewSize.
   * @param pdfSize Input - The entire PDF size in pixels
   * @param viewSize Input - The viewable area dimensions in pixels
   * @param scalingBehavior Input - how the scale is derived
   * @param pdfScale Input - PDF scaling multiplier to apply if neither isomorphic nor anisomorphic scaling is set;
   *                 with anisomorphic scaling it is ignored
   * @param vJustification Input param: alignment
   * @param hJustification Input param: alignment
   */
  public static Rect calculateOverlayRect(Dimension pdfSize, Dimension viewSize,
      ScalingBehavior scalingBehavior, double pdfScale, VerticalJustification vJustification,
      HorizontalJustification hJustification) {
    // Stays null when either size is null or isNull, so callers must check the result.
    Rect returnValue = null;
    if (pdfSize != null && !pdfSize.isNull()) {
      if (viewSize != null && !viewSize.isNull()) {
        double xScale, yScale;

        // Scales are PDF pixels per view pixel. A 2000x1000 PDF in a 1000x800 view gives xScale
        // 2.0 and yScale 1.25.
        xScale = ((double) pdfSize.width) / ((double) viewSize.width);
        yScale = ((double) pdfSize.height) / ((double) viewSize.height);

        if (scalingBehavior == ScalingBehavior.ISOMORPHIC) {
          // In that example both scales become 1.25, so the overlay is 1250x1000.
          xScale = yScale = Math.min(xScale, yScale); // choosing min causes a shrink to happen
        } else if (scalingBehavior == ScalingBehavior.ANISOMORPHIC) {
          xScale = xScale;
          yScale = yScale;
        } else {
          xScale = pdfScale;
          yScale = pdfScale;
        }

        // Clamping to the PDF size keeps every offset below at zero or more.
        int overlayWidth = (int) Math.min(Math.round(viewSize.width * xScale), pdfSize.width);
        int overlayHeight = (int) Math.min(Math.round(viewSize.height * yScale), pdfSize.height);

        int top_offset, left_offset;

        if(vJustification ==  VerticalJustification.TOP) {
          top_offset = 0;
        } else if (vJustification ==  VerticalJustification.BOTTOM) {
          top_offset = pdfSize.height - overlayHeight;
        } else {
          // Centering the example gives left (2000-1250)/2 = 375 and top 0. Integer division drops
          // an odd leftover pixel.
          top_offset = (pdfSize.height - overlayHeight) / 2; //Center
        }

        if(hJustification ==  HorizontalJustification.LEFT) {
          left_offset = 0;
        } else if (hJustification ==  HorizontalJustification.RIGHT) {
          left_offset = pdfSize.width - overlayWidth;
        } else {
          left_offset = (pdfSize.width - overlayWidth) / 2; //Center
        }

        // Right and bottom are offset plus size, in PDF pixel coordinates.
        Rect targetRect = new Rect(left_offset, top_offset, overlayWidth + left_offset, overlayHeight + top_offset);
        returnValue = targetRect;
      } else {
        DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
      }
    } else {
      DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
    }
    return returnValue;
  }

  /**
   * This takes the source dimensions.
   * Calculates the scaled rectangle from the source image that should be required to be displayed within the view given the constraints.
   * @param pdfSize Input - The entire PDF size in pixels
   * @param viewSize Input: The portion of the image to be displayed in pixels.
   * @param viewportSize Input: The viewport to display the PDF
   * @param scalingBehavior Input set the behavior of the scaling you want
   * @param pdfScale Input: Any further scaling you want to apply to the source image.
   */
  public static Rect calculateOverlaySrcRectClippedToViewport(Dimension pdfSize, Dimension viewSize, Rect viewportSize, ScalingBehavior scalingBehavior, double pdfScale, VerticalJustification vJustification, HorizontalJustification hJustification) {
    // These bounds use pdfScale regardless of scalingBehavior; only the offset depends on it. An
    // 800x600 view at 1.5 gives 1200x900.
    int bounds_width = (int) Math.round(viewSize.width * pdfScale);
    int bounds_height = (int) Math.round(viewSize.height * pdfScale);
    Rect scaledBounds = new Rect(0, 0, bounds_width, bounds_height);
    //calculate the actual Render Overlay Rect offset
    Point overlayOffset = calculateOverlayOffset(pdfSize, viewSize, scalingBehavior, pdfScale , vJustification, hJustification);

    //translate the render overlay rect to the pdfScale intrinsics
    if (overlayOffset != null) {
      scaledBounds.offset(overlayOffset.x, overlayOffset.y);
    }
    //intersection means if the rect is bigger than the viewport clip it
    if (viewportSize != null && !viewportSize.isEmpty()) {
      // If the two rects do not overlap, intersect leaves scaledBounds unchanged.
      scaledBounds.intersect(viewportSize);
    }
    //ok so we have the overlayRect that is inside the viewport but need to translate it back
    if (overlayOffset != null) {
      int left, top;
      if (scaledBounds.left >= overlayOffset.x) {
        left = scaledBounds.left - overlayOffset.x;
      } else {
        left = scaledBounds.left;
      }

      if (scaledBounds.top >= overlayOffset.y) {
        top = scaledBounds.top - overlayOffset.y;
      } else {
        top = scaledBounds.top;
      }
      scaledBounds.set(left, top, left + scaledBounds.width(), top + scaledBounds.height());
    }
    return scaledBounds;
  }

  /**
   * Determine a scaling factor for anchor points from the larger side of the PDF
   * page size relative to the maximum bitmap size.
   */
  public static float calculateMaxAnchorScalingFactor(PdfAsset pdf) {
	  //if the pdf or size is null, return 1.0F as default
    float scaleFactor = 1.0F;
    // A null pdf or a size that isNull leaves the factor at 1.
    if (pdf != null && ! pdf.size.isNull()) {
      int max = Math.max(pdf.size.width, pdf.size.height);
      // Maps the larger page side onto MAX_BITMAP_SIZE, so a page smaller than that gives a factor
      // above 1.
      scaleFactor = (float) BitmapFactory.MAX_BITMAP_SIZE / max;
    }
    return scaleFactor;
  }

  /**
   * Calculates the offset for the displayed PDF relative to the viewport.
   */
  private static Point calculateOverlayOffset(Dimension cropboxSize, Dimension viewSize, ScalingBehavior scalingBehavior, double pdfScale , VerticalJustification vJustification, HorizontalJustification hJustification) {
    Rect rect = calculateOverlayRect(cropboxSize, viewSize, scalingBehavior, pdfScale, vJustification,  hJustification);
    if (rect == null) {
      return null;
    }
    return new Point(rect.left, rect.top);
  }

}
