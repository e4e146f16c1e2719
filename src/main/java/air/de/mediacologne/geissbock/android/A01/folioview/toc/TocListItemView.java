/*
 * Shows one ToC row, the thumbnail, kicker and title of an article, and keeps that row current
 * while the article changes. setArticle moves the view's change subscription to the new article
 * and fills the child views at once. Each later change signal posts an UpdateRunnable to the view,
 * which refills the children from the article. Implementing Checkable lets a single-choice
 * ListView mark the selected row with a background colour.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.toc;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class TocListItemView extends LinearLayout implements Checkable {

    @Inject
    BitmapFactory                               _bitmapFactory;

    private Article                             _article             = null;

    /**
     * Read from the application's resources once, when the class loads, so MainApplication must be
     * available by then.
     */
    private static final int                    CHECKED_ITEM_COLOR   = MainApplication.getApplication().getResources().getColor(R.color.toc_list_item_checked);

    private boolean                             _isChecked           = false;

    /**
     * Reacts to every property change, unlike the adapter's filter, and defers the refresh to the
     * view's message queue through post().
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
                                                                                            @Override
                                                                                            public void onDispatch(List<PropertyChange<Article>> changes) {
                                                                                                TocListItemView.this.post(new UpdateRunnable(TocListItemView.this));
                                                                                            }
                                                                                        };

    public TocListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
    }

    public void setArticle(Article article) {
        if(article == null) {
            throw new IllegalArgumentException("Expected non-null article!");
        }

        // Detaching from the previous article matters for recycled rows; otherwise changes to an
        // article no longer shown would still refresh this view.
        if(_article != null) {
            _article.getChangedSignal().remove(_propertyChangedHandler);
        }

        _article = article;
        _article.getChangedSignal().add(_propertyChangedHandler);

        syncWithArticle();
    }

    public Article getArticle() {
        return _article;
    }

    private void syncWithArticle() {
        Bitmap thumbnailBmp = null;
        String kicker = "";
        String title = "";
        if(_article != null) {
            Uri tocThumbnail = _article.getTocThumbnail();
            if(tocThumbnail != null) {
                // If there is no thumbnail or it cannot be decoded, thumbnailBmp stays null, which
                // clears the image instead of keeping the bitmap a recycled row showed before.
                RefCountedBitmap refCountedBitmap = _bitmapFactory.decodeFile(tocThumbnail.getPath());
                if(refCountedBitmap != null) {
                    thumbnailBmp = refCountedBitmap.getBitmap();
                }
            }
            kicker = _article.getKicker();
            title = _article.getTitle();
        }

        ((ImageView) findViewById(R.id.toc_list_item_thumbnail)).setImageBitmap(thumbnailBmp);

        TextView kickerTextView = ((TextView)findViewById(R.id.toc_list_item_kicker));
        kickerTextView.setText(kicker);
        kickerTextView.setContentDescription(kicker);

        TextView titleTextView = ((TextView) findViewById(R.id.toc_list_item_title));
        titleTextView.setText(title);
        titleTextView.setContentDescription(title);
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked state is shown only by the background colour; the flag is kept for isChecked and
        // toggle.
        setBackgroundColor((checked) ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
        _isChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return _isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!_isChecked);

    }

    static class UpdateRunnable implements Runnable {
        /**
         * Held weakly, so a queued update does not keep a discarded view reachable; if the view
         * has been collected, run does nothing.
         */
        final WeakReference<TocListItemView> _view;

        public UpdateRunnable(TocListItemView view) {
            _view = new WeakReference<TocListItemView>(view);
        }

        @Override
        public void run() {
            TocListItemView view = _view.get();
            if(view != null) {
                view.syncWithArticle();
            }
        }
    }
}
