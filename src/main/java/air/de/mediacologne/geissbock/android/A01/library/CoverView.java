/*
 * Shows one folio in the library grid and keeps its preview and state line current. setFolio
 * subscribes to the folio's changed signal, requests a preview sized to the cover width, and
 * refreshes the state, while updateState keeps the progress and state-change subscriptions on the
 * folio's current operation. Preview results are retained on the dispatching thread and posted to
 * the UI thread, where showPreview drops any result that does not match the latest request. The
 * view holds exactly one reference to the shown preview and releases it when the preview is
 * replaced. Downloads and resumes started by a tap run only after the metered-connection warning.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.library.operation.DownloadProgress;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewDescriptor;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewLoadPriority;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingActivity;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

/**
 * One cover of the library grid: the folio's preview, its title and its state. A tap starts what the
 * folio allows: resume its paused or failed download, view it when viewable, buy it when it can be
 * bought, else download it.
 */
public class CoverView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Filled by the inject call in the constructor and unset before it.
	 */
	@Inject FolioPreviewProvider _previewProvider;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject AlertUtils _alertUtils;

	/**
	 * requestPreview does nothing until this is set.
	 */
	private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private Folio _folio;
	/**
	 * Stays 0 until setCoverWidth is called; no preview is requested before then.
	 */
	private int _coverWidth;
	/**
	 * The latest request. Equal requests are not repeated, and results for any other descriptor
	 * are released unseen.
	 */
	private PreviewDescriptor _requestedPreview;
	/**
	 * This view owns one reference to it, released in setPreview.
	 */
	private RefCountedBitmap _preview;
	private Operation<?> _observedOperation;

	private ImageView _imageView;
	private TextView _titleView;
	private TextView _stateView;

	/** Folio and operation signals may dispatch off the UI thread; the view is updated on it. */
	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Folio>> changes) {
			// Folio and operation signals only post a refresh, so updateState always runs on the
			// UI thread.
			postUpdateState();
		}
	};

	private final Signal.Handler<Object> _progressHandler = new Signal.Handler<Object>() {
		@Override
		public void onDispatch(Object data) {
			postUpdateState();
		}
	};

	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
		@Override
		public void onDispatch(final FolioPreviewProvider.RequestFuture future) {
			// The provider releases its bitmap right after this dispatch, so the reference is taken here.
			RefCountedBitmap preview = null;
			try
			{
				// A cancelled future yields no bitmap; a failure is logged and treated as no
				// preview.
				preview = future.isCancelled() ? null : future.get();
				if (preview != null)
				{
					preview.retain();
				}
			}
			catch (Exception e)
			{
				DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "No preview for %s", future.getDescriptor());
			}
			final RefCountedBitmap bitmap = preview;
			// The retained reference passes to showPreview on the UI thread, which either keeps it
			// or releases it.
			post(new Runnable() {
				@Override
				public void run() {
					showPreview(future, bitmap);
				}
			});
		}
	};

	public CoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injection comes first, before anything reads the injected fields.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
		int selector = a.getResourceId(R.styleable.CoverView_selector, 0);
		// A resource id of 0 means the attribute is absent, so the default background stays.
		if (selector != 0)
		{
			setBackgroundResource(selector);
		}
		a.recycle();
		setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// setFolio, onMeasure and updateState use these views, so the layout must contain these
		// ids before a folio is set.
		_imageView = (ImageView) findViewById(R.id.cover_image);
		_titleView = (TextView) findViewById(R.id.cover_title);
		_stateView = (TextView) findViewById(R.id.cover_state);
	}

	public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator generator)
	{
		_loadPriorityGenerator = generator;
	}

	public Folio getFolio()
	{
		return _folio;
	}

	/** A null folio leaves an empty slot. */
	public void setFolio(Folio folio)
	{
		// The same folio keeps its preview and subscriptions untouched.
		if (folio == _folio)
		{
			return;
		}
		if (_folio != null)
		{
			// Unsubscribes from the previous folio so its changes no longer refresh this cover.
			_folio.getChangedSignal().remove(_folioChangedHandler);
		}
		_folio = folio;
		// Clearing the request makes any late result for the old folio fail the descriptor check
		// and get released.
		observeOperation(null);
		setPreview(null);
		_requestedPreview = null;
		// INVISIBLE keeps the slot's size in the grid.
		setVisibility(folio == null ? INVISIBLE : VISIBLE);
		if (folio != null)
		{
			folio.getChangedSignal().add(_folioChangedHandler);
			// The folio number, when present, is appended after a space.
			_titleView.setText(folio.getMagazineTitle() + (folio.getFolioNumber() == null ? "" : " " + folio.getFolioNumber()));
			requestPreview();
		}
		updateState();
	}

	public void setCoverWidth(int width)
	{
		if (width != _coverWidth)
		{
			_coverWidth = width;
			// A new width requests a new preview; the result for the old width is then dropped as
			// stale.
			requestPreview();
		}
	}

	/**
	 * The image keeps the preview's aspect ratio at the cover's width; until a preview is there it
	 * takes the shape of a portrait page.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Bitmap bitmap = _preview == null ? null : _preview.getBitmap();
		// Integer arithmetic: a 300 px width with a 600×800 preview gives 400, and with no preview
		// 300×4/3 also gives 400.
		int imageHeight = bitmap == null || bitmap.getWidth() == 0 ? width * 4 / 3 : width * bitmap.getHeight() / bitmap.getWidth();
		// Set before super.onMeasure so the image is measured at this height.
		_imageView.getLayoutParams().height = imageHeight;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View view)
	{
		// Copied so the runnables below keep the folio tapped, even if setFolio changes the cover
		// before they run.
		final Folio folio = _folio;
		if (folio == null)
		{
			return;
		}
		Operation<?> operation = null;
		final Operation<?> stopped = folio.getCurrentStateChangingOperation();
		if (isResumable(stopped))
		{
			// Resumes only after the warning's callback runs.
			_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
				@Override
				public void run() {
					stopped.resume();
				}
			}, null);
		}
		else if (folio.isViewable())
		{
			operation = _operationFactory.createViewFolio(null, folio);
		}
		else if (folio.canPurchase())
		{
			// Purchasing needs the current activity to be a PurchasingActivity; otherwise the tap
			// does nothing.
			Activity activity = MainApplication.getCurrentActivity();
			if (activity instanceof PurchasingActivity)
			{
				operation = _operationFactory.createFolioPurchase(folio, (PurchasingActivity) activity);
			}
		}
		else if (folio.canDownload() && folio.isNewStateChangingOperationAllowed())
		{
			_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
				@Override
				public void run() {
					// The download starts inside the callback, once the warning is accepted.
					start(_operationFactory.createFolioDownload(folio));
				}
			}, null);
		}
		// Null for the resume and download branches, which start later; start ignores null.
		start(operation);
	}

	/** A paused operation, or one that failed and can be resumed. */
	private static boolean isResumable(Operation<?> operation)
	{
		return operation != null && (operation.isPaused() || (operation.getState() == OperationState.FAILED && !operation.isFailureTerminal()));
	}

	private void start(Operation<?> operation)
	{
		if (operation == null)
		{
			return;
		}
		try
		{
			// A second start is only logged; the state is refreshed either way.
			operation.start(_executor);
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.w(DpsLogCategory.LIBRARY_VIEW, e, "Operation already started: %s", operation);
		}
		postUpdateState();
	}

	private void requestPreview()
	{
		if (_folio == null || _coverWidth <= 0 || _loadPriorityGenerator == null)
		{
			return;
		}
		// The descriptor combines folio, portrait orientation and cover width, so a changed width
		// makes it unequal to the previous request.
		PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(_coverWidth, 0));
		if (descriptor.equals(_requestedPreview))
		{
			return;
		}
		_requestedPreview = descriptor;
		FolioPreviewProvider.RequestFuture future = _previewProvider.getPreviewFuture(descriptor, _loadPriorityGenerator.generate());
		// The handler is added before submit so the done dispatch cannot be missed.
		future.getDoneSignal().add(_previewDoneHandler);
		_previewProvider.submit(future);
	}

	/** Takes over the reference to bitmap (null when there is no preview). */
	private void showPreview(FolioPreviewProvider.RequestFuture future, RefCountedBitmap bitmap)
	{
		// Each future is handled once, so its handler is removed right away.
		future.getDoneSignal().remove(_previewDoneHandler);
		// Stale results, such as one for width 300 arriving after a change to 400, are released
		// instead of shown.
		if (future.isCancelled() || !future.getDescriptor().equals(_requestedPreview))
		{
			if (bitmap != null)
			{
				bitmap.release();
			}
			return;
		}
		// A failed or empty result leaves the current preview in place.
		if (bitmap != null)
		{
			setPreview(bitmap);
		}
	}

	private void setPreview(RefCountedBitmap bitmap)
	{
		if (_preview != null)
		{
			_preview.release();
		}
		_preview = bitmap;
		_imageView.setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
		// A new aspect ratio changes the image height computed in onMeasure.
		requestLayout();
	}

	private void postUpdateState()
	{
		post(new Runnable() {
			@Override
			public void run() {
				updateState();
			}
		});
	}

	/** The state line: progress of a running operation, else what a tap will do. */
	private void updateState()
	{
		Folio folio = _folio;
		if (folio == null)
		{
			_stateView.setText("");
			return;
		}
		Operation<?> operation = folio.getCurrentStateChangingOperation();
		// Moves the progress subscription whenever the folio's current operation changes.
		observeOperation(operation);
		Resources resources = getResources();
		String state;
		if (operation != null && operation.isActive() && operation.getProgress() instanceof DownloadProgress)
		{
			DownloadProgress progress = (DownloadProgress) operation.getProgress();
			long total = progress.getTotalBytes();
			// Computed as a long before the cast to int. For example, 30 of 120 MB shows 25; a
			// total of zero or less shows 0 instead of dividing by zero.
			state = resources.getString(R.string.cover_state_downloading, total <= 0 ? 0 : (int) (100 * progress.getBytesDownloaded() / total));
		}
		else if (operation != null && operation.isActive())
		{
			state = resources.getString(R.string.cover_state_busy);
		}
		else if (isResumable(operation))
		{
			state = resources.getString(operation.isPaused() ? R.string.cover_state_paused : R.string.cover_state_failed);
		}
		else if (folio.isViewable())
		{
			state = resources.getString(R.string.cover_state_view);
		}
		else if (folio.canPurchase())
		{
			// A known price is shown as is in place of the buy label.
			state = folio.getPrice() == null ? resources.getString(R.string.cover_state_buy) : folio.getPrice();
		}
		else if (folio.canDownload())
		{
			state = resources.getString(folio.isFree() ? R.string.currency_free : R.string.cover_state_download);
		}
		else
		{
			state = "";
		}
		_stateView.setText(state);
	}

	private void observeOperation(Operation<?> operation)
	{
		// Skipping an unchanged operation avoids adding the handler twice.
		if (operation == _observedOperation)
		{
			return;
		}
		if (_observedOperation != null)
		{
			// One handler serves both signals, so both are removed together.
			_observedOperation.getProgressSignal().remove(_progressHandler);
			_observedOperation.getStateChangeSignal().remove(_progressHandler);
		}
		_observedOperation = operation;
		if (operation != null)
		{
			operation.getProgressSignal().add(_progressHandler);
			operation.getStateChangeSignal().add(_progressHandler);
		}
	}
}
