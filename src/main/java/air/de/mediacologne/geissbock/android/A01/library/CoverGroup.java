/*
 * One row of the cover grid: a ViewGroup holding a fixed number of CoverViews, inflated at
 * construction and sharing one preview load priority generator. onMeasure splits the width into
 * equal cover widths, measures each cover at that exact width, and sizes the row to the tallest
 * cover plus the vertical spacing. onLayout then places the covers left to right, bottom-aligned.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewLoadPriority;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CoverGroup extends ViewGroup {

    private int _numColumns;
    private List<CoverView> _coverViews;
    private FolioPreviewProvider _previewProvider;

    private final int _horizontalSpacing;
    private final int _verticalSpacing;

    /**
     * Only its width is read, to decide whether the preview provider is told the cover width.
     */
    private Dimension _coverDimension = new Dimension(0, 0);

    private int _coverWidth = 0;

    /**
     * Both paddings equal the horizontal spacing, so the outer margins match the gaps between
     * covers.
     */
    private final int _paddingLeft;
    private final int _paddingRight;

    public CoverGroup(Context context, int numColumns, int horizontalSpacing,
            int verticalSpacing,
            PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
            FolioPreviewProvider previewProvider) {
        super(context);

        this._numColumns = numColumns;

        this._coverViews = new ArrayList<CoverView>(this._numColumns);

        this._previewProvider = previewProvider;

        this._horizontalSpacing = horizontalSpacing;
        this._verticalSpacing = verticalSpacing;

        this._paddingLeft = horizontalSpacing;
        this._paddingRight = horizontalSpacing;

        // The column count is fixed here; CoverAdapter builds a new group when the count changes.
        for (int k = 0; k < numColumns; k++) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CoverView coverView = (CoverView) layoutInflater.inflate(
                    R.layout.cover_view, null);
            coverView.setLoadPriorityGenerator(loadPriorityGenerator);
            _coverViews.add(coverView);
            this.addView(coverView);
        }
    }

    public CoverView getCoverView(int k) {
        return _coverViews.get(k);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    public int getCoverWidth() {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With spacing 20 and cover width 306 the lefts are 20, 346 and 672; each cover's bottom
        // sits _verticalSpacing above the row's bottom, so shorter covers align at the bottom.
        int currentLeft = this._paddingLeft;
        for (int k = 0; k < _numColumns; k++) {
            CoverView coverView = getCoverView(k);
            coverView.layout(
                    currentLeft,
                    getMeasuredHeight() - coverView.getMeasuredHeight()
                            - this._verticalSpacing,
                    coverView.getMeasuredWidth() + currentLeft,
                    getMeasuredHeight() - this._verticalSpacing);
            currentLeft += _coverWidth + _horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Width minus inner gaps and both paddings, divided with integer truncation: 1000 pixels,
        // 3 columns and spacing 20 give (1000 − 40 − 20 − 20) / 3 = 306.
        this._coverWidth = (parentWidth
                - (this._horizontalSpacing * (_numColumns - 1))
                - this._paddingLeft - this._paddingRight)
                / this._numColumns;

        if (this._coverDimension.width != this._coverWidth) {
            this._previewProvider.setPortraitWidthToCache(this._coverWidth);
        }

        int maxHeight = 0;

        for (int k = 0; k < _numColumns; k++) {
            CoverView coverView = getCoverView(k);
            coverView.setCoverWidth(_coverWidth);
            // forceLayout before measure keeps the cover from reusing a cached measurement after
            // setCoverWidth.
            coverView.forceLayout();
            coverView.measure(
                    MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (coverView.getMeasuredHeight() > maxHeight) {
                maxHeight = coverView.getMeasuredHeight();
            }
        }

        setMeasuredDimension(parentWidth, this._verticalSpacing + maxHeight);
    }
}
