/*
 * Stores preview bitmaps as PNG files in one directory and records where each one lives in a
 * FolioPreviewRecord row keyed by folio id, width, height and orientation. A single reentrant lock
 * serialises reads, writes and trims, so a row and its file change together, and waiting for that
 * lock can be interrupted. Files are written before their row is saved, and old or orphaned files
 * are deleted later on the background executor.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps previews as PNG files in one directory, indexed by FolioPreviewRecord rows (one per folio,
 * size and orientation). getPreview decodes a new bitmap that the caller owns.
 */
public class DiskPreviewCache implements PreviewCache
{
	/**
	 * The FolioPreviewRecord table of the application database.
	 */
	public static class RecordManager
	{
		private final ApplicationOpenHelper _helper;

		private Dao<FolioPreviewRecord, Integer> _dao = null;

		public RecordManager(ApplicationOpenHelper helper)
		{
			_helper = helper;
		}

		/**
		 * Creates the table if needed, and the DAO, on the first call; it is synchronized so that
		 * concurrent first callers share one DAO.
		 */
		synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException
		{
			if (_dao == null)
			{
				TableUtils.createTableIfNotExists(_helper.getConnectionSource(), FolioPreviewRecord.class);
				_dao = DaoManager.createDao(_helper.getConnectionSource(), FolioPreviewRecord.class);
			}
			return _dao;
		}

		FolioPreviewRecord getRecord(PreviewDescriptor descriptor) throws SQLException
		{
			Map<String, Object> key = new HashMap<String, Object>();
			key.put("folioId", descriptor.folio.getId());
			key.put("width", descriptor.dimensions.width);
			key.put("height", descriptor.dimensions.height);
			key.put("orientation", descriptor.orientation);
			// All four fields must match; if several rows match, the first is used, and an empty
			// result gives null.
			List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(key);
			return records.isEmpty() ? null : records.get(0);
		}
	}

	private final File _directory;

	private final RecordManager _recordManager;

	private final FileUtils _fileUtils;

	private final StreamFactory _streamFactory;

	private final BitmapFactory _bitmapFactory;

	private final BackgroundExecutor _executor;

	private final ReentrantLock _lock = new ReentrantLock();

	public DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils,
			StreamFactory streamFactory, BitmapFactory bitmapFactory, BackgroundExecutor executor)
	{
		_directory = directory;
		_recordManager = recordManager;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_bitmapFactory = bitmapFactory;
		_executor = executor;
	}

	@Override
	public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException
	{
		_lock.lockInterruptibly();
		try
		{
			FolioPreviewRecord record = _recordManager.getRecord(descriptor);
			// A row whose file is gone counts as a miss, the same as having no row, so a caller
			// can fetch and cache the preview again.
			if (record == null || record.cachedImageFile == null || !record.cachedImageFile.exists())
			{
				return null;
			}
			return _bitmapFactory.decodeFile(record.cachedImageFile.getPath());
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Reading the preview record of %s failed.", descriptor);
			return null;
		}
		finally
		{
			_lock.unlock();
		}
	}

	@Override
	public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws InterruptedException
	{
		_lock.lockInterruptibly();
		File file = null;
		try
		{
			FolioPreviewRecord record = _recordManager.getRecord(descriptor);
			// An existing file that is still present wins: a second preview for the same
			// descriptor is dropped without touching disk.
			if (record != null && record.cachedImageFile != null && record.cachedImageFile.exists())
			{
				return;
			}
			// A fresh temp name each time means the old file is never overwritten while a row
			// still points at it.
			file = _fileUtils.createTempFile("preview", ".png", _fileUtils.ensureDirExists(_directory));
			OutputStream out = _streamFactory.createFileOutputStream(file, false);
			try
			{
				bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			finally
			{
				out.close();
			}

			// A row with a missing file is reused, and its stale path, if any, is deleted in the
			// background before the row takes the new file.
			if (record == null)
			{
				record = new FolioPreviewRecord();
				record.folioId = descriptor.folio.getId();
				record.width = descriptor.dimensions.width;
				record.height = descriptor.dimensions.height;
				record.orientation = descriptor.orientation;
			}
			else
			{
				deleteInBackground(record.cachedImageFile);
			}
			record.cachedImageFile = file;
			// The row is saved only after the PNG stream is closed, so a stored path names a fully
			// written file.
			_recordManager.getDao().createOrUpdate(record);
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Caching the preview %s on disk failed.", descriptor);
			// On any failure the new file is deleted if one was created; file is still null when
			// the failure came before createTempFile.
			deleteInBackground(file);
		}
		finally
		{
			_lock.unlock();
		}
	}

	@Override
	public void trimCache(List<Folio> foliosToKeep) throws InterruptedException
	{
		// Ids are collected before taking the lock so that only the database pass holds it; an
		// empty list removes every row.
		Set<String> idsToKeep = new HashSet<String>();
		for (Folio folio : foliosToKeep)
		{
			idsToKeep.add(folio.getId());
		}

		_lock.lockInterruptibly();
		try
		{
			for (FolioPreviewRecord record : _recordManager.getDao().queryForAll())
			{
				if (!idsToKeep.contains(record.folioId))
				{
					_recordManager.getDao().delete(record);
					// The row goes first and its file is deleted in the background; a SQL failure
					// stops the pass and leaves later rows for the next trim.
					deleteInBackground(record.cachedImageFile);
				}
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Trimming the disk preview cache failed.");
		}
		finally
		{
			_lock.unlock();
		}
	}

	/**
	 * A null file is skipped, and the result of the delete is ignored.
	 */
	private void deleteInBackground(final File file)
	{
		if (file != null)
		{
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					file.delete();
				}
			});
		}
	}
}
