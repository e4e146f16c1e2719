/*
 * Lays folios out as rows of _numColumns covers, each row drawn by one CoverGroup, and maps row
 * positions to folio indexes. At construction it subscribes to the library view model's changed
 * signal and swaps in the model's displayable folios on the UI thread. Filtering only asks the
 * view model to recompute that list. The hosting grid view sets the column count and spacing.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewLoadPriority;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable {

    private List<Folio> _folioList = null;

    private final Activity _activity;
    FolioPreviewProvider _previewProvider;

    private CoverFilter _coverFilter = null;
    private LibraryViewModel _libraryViewModel;
    private final Signal.Handler<Void> _changeHandler;

    private int _numColumns = 1;

    /**
     * One generator with the IN_VIEW load reason is handed to every CoverGroup this adapter
     * builds.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    private int _verticalSpacing;
    private int _horizontalSpacing;

    public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel,
            FolioPreviewProvider previewProvider, List<Folio> folios) {
        this._previewProvider = previewProvider;
        this._activity = activity;
        this._folioList = folios;
        this._libraryViewModel = libraryViewModel;
        this._changeHandler = new Signal.Handler<Void>() {

            @Override
            public void onDispatch( Void obj ) {
                setFolioList( libraryViewModel.getDisplayableFolios() );
            }
        };
        libraryViewModel.getChangedSignal().add(_changeHandler);
        this._loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(
                PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    public void setNumColumns(int numColumns) {
        // Non-positive counts are ignored, and an unchanged count skips notifyDataSetChanged, so
        // repeated measure passes cause no redraw.
        if (numColumns > 0 && this._numColumns != numColumns) {
            this._numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    /**
     * Spacing reaches CoverGroups only when getView constructs them, so existing rows keep their
     * old spacing and no notification is sent.
     */
    public void setSpacing(int horizontal, int vertical) {
        _verticalSpacing = vertical;
        _horizontalSpacing = horizontal;
    }

    @Override
    public int getCount() {
        // Counts rows, not folios: 7 folios at 3 columns give ceil(7 / 3) = 3 rows, the last one
        // partly filled.
        return (int) (_folioList == null ? 0 : Math.ceil((double) _folioList.size() / this._numColumns));
    }

    @Override
    public int getViewTypeCount() {
        // all rows use a single view type
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // For 7 folios and 3 columns, position 2 gives dataIndex 6 and endIndex min(9, 7) = 7, a
        // one-element sublist.
        int dataIndex = position * _numColumns;
        int endIndex = Math.min(dataIndex + _numColumns, _folioList.size());
        return _folioList == null ? null : _folioList.subList(dataIndex, endIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverGroup coverGroup = null;
        // A recycled row is reused only when its column count matches, because a CoverGroup's
        // number of CoverViews is fixed when built.
        if (convertView instanceof CoverGroup &&
                (( CoverGroup )convertView).getNumColumns() == _numColumns ) {
            coverGroup = (CoverGroup)convertView;
        }
        else {
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing,
                    _verticalSpacing, _loadPriorityGenerator, this._previewProvider);
        }

        for (int k = 0; k < _numColumns; k++) {
            int dataIndex = position * _numColumns + k;
            CoverView view = coverGroup.getCoverView(k);
            // Slots past the end, such as indexes 7 and 8 in the last row of 7 folios at 3
            // columns, get a null folio instead of keeping what a recycled row held.
            if (dataIndex < _folioList.size()) {
                view.setFolio(_folioList == null ? null : _folioList.get(dataIndex));
            } else {
                view.setFolio(null);
            }
        }
        return coverGroup;
    }

    private void setFolioList(final List<Folio> list) {
        // The swap and notifyDataSetChanged are posted to the UI thread; a null list is ignored
        // and an equal list causes no redraw.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null && !list.equals(_folioList)) {
                    _folioList = list;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        if (_coverFilter == null) {
            _coverFilter = new CoverFilter();
        }
        return _coverFilter;
    }

    private class CoverFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread and ignores the constraint; the new list reaches
            // the adapter only through _changeHandler, which is why publishResults is empty.
            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {}

    }
}
