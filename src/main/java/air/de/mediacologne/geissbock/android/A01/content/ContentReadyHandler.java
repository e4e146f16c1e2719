/*
 * Tracks whether every item in a content list has reached a target ready state, and tells a
 * listener when the whole group becomes showable or stops being so. Each item is sorted into a
 * ready set or a pending set by comparing the ordinal of its ready state with the target's
 * ordinal. The handler registers with each item's lifecycle delegate and re-sorts an item whenever
 * that item dispatches. updateContentShown reports one show when the pending set empties and one
 * hide when it refills, and _contentShown stops repeats. Dispatches arriving off the main thread
 * are re-posted to the UI thread before they touch the sets.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayView;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler implements Signal.Handler<IContent> {

	// ------------- Fields ------------------------------

	final private ContentReadyListener _listener;

	final private Set<IContent> _pendingContent = new HashSet<IContent>();

	final private Set<IContent> _readyContent = new HashSet<IContent>();

	final private List<IContent> _contentList;

	final private IContentLifecycle.ReadyState _readyState;

	/**
	 * Comparisons use >=, so a state that comes later in enum order than the target also counts as
	 * ready.
	 */
	final private int _readyStateOrdinal;

	final private Object _key;
	
	private final ThreadUtils _threadUtils;

	/**
	 * While false, the handler is unregistered from every item, both sets are empty and dispatches
	 * are ignored.
	 */
	private boolean _enabled = true;

	/**
	 * Holds the last state reported to the listener and starts false, so a list whose items are
	 * all ready already triggers onShowContent from the constructor.
	 */
	private boolean _contentShown = false;

	// ------------- Constructor ------------------------------

	public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, IContentLifecycle.ReadyState readyState, final ThreadUtils threadUtils) {
		_threadUtils = threadUtils;

		_key = key;

		_listener = listener;
		_contentList = contentList;
		_readyState = readyState;
		_readyStateOrdinal = readyState.ordinal();

		// For example, with a target ordinal of 2 and items at ordinals 1 and 3, one item goes
		// into each set; every item is registered either way.
		for (IContent iContent : contentList) {
			if (iContent.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
				_readyContent.add(iContent);
			}
			else {
				_pendingContent.add(iContent);
			}
			iContent.getLifecycleDelegate().addReadyToDisplayHandler(this);
		}

		// An empty contentList leaves the pending set empty, so onShowContent fires at once.
		updateContentShown();
	}

	public void setEnabled(boolean enabled) {
		if (_enabled != enabled) {
			_enabled = enabled;

			// Re-enabling re-sorts every item from its current state, because changes made while
			// the handler was disabled were not tracked.
			for (IContent iContent : _contentList) {
				if (_enabled) {
					if (iContent.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
						_readyContent.add(iContent);
						_pendingContent.remove(iContent);
					}
					else {
						_pendingContent.add(iContent);
						_readyContent.remove(iContent);
					}
					iContent.getLifecycleDelegate().addReadyToDisplayHandler(this);
				}
				else {
					iContent.getLifecycleDelegate().removeReadyToDisplayHandler(this);
					_pendingContent.clear();
					_readyContent.clear();
				}
			}
			
			// Disabling does not change _contentShown and notifies no one, so after re-enabling
			// the listener hears only a change from the last state it was told.
			if (_enabled) {
				updateContentShown();
			}
		}
	}

	@Override
	public void onDispatch(final IContent data) {
		// The event is re-posted to the UI thread and this call returns, so the set updates below
		// run only on the main thread.
		if (!_threadUtils.isMainThread()) {
			_threadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onDispatch(data);
				}
			});
			return;
		}

		if (_enabled) {
			IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();

			// An item whose state falls back below the target moves back to pending, which can
			// trigger onHideContent.
			if (readyState.ordinal() >= _readyStateOrdinal) {
				_readyContent.add(data);
				_pendingContent.remove(data);
			}
			else {
				_pendingContent.add(data);
				_readyContent.remove(data);
			}

			DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), (data instanceof IOverlayView) ? ((IOverlayView) data).getData().id : null);

			updateContentShown();
		}
	}

	// ------------- Internal Methods ------------------------------

	private void updateContentShown() {
		if (_pendingContent.isEmpty()) {
			if (!_contentShown) {
				_contentShown = true;
				_listener.onShowContent(_key);
			}
		}
		else {
			if (_contentShown) {
				_contentShown = false;
				_listener.onHideContent(_key);
			}
		}
	}

	// ------------- Listener ------------------------------

	public interface ContentReadyListener {

		/**
		 * Receives the key given to the constructor, once for each change from some items pending
		 * to none pending.
		 */
		void onShowContent(Object key);

		/**
		 * Receives the same key, once for each change from all items ready to at least one
		 * pending.
		 */
		void onHideContent(Object key);

	}
}
