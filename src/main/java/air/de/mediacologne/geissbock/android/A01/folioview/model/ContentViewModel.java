/*
 * Base class for view models that wrap one non-null model object together with its article. It
 * shares a read/write lock with subclasses and gets a SignalFactory from the application graph
 * while constructing. Since injection runs in this constructor, subclass field initializers that
 * use _signalFactory already see it set.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.model;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T> {

    public static enum DispatchChange {
        YES,
        NO
    }

    public final T model;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _writeLock = _lock.writeLock();
    protected final Lock _readLock = _lock.readLock();
    public final Article article;

    @Inject SignalFactory _signalFactory;

    public ContentViewModel(T model, Article article) {
        super();
        if(model == null)
            throw new IllegalArgumentException("Overlay must not be null");
        this.model = model;
        // The article is stored without a null check, unlike the model.
        this.article = article;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
}
