package air.de.mediacologne.geissbock.android.A01.library.preview;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The load priority of a preview request. A smaller value is more urgent: previews in view come
 * before memory pre-caching, which comes before disk pre-caching, and within one reason the
 * earlier request comes first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority>
{
	/**
	 * Why a preview is loaded. Order does matter here: values are used in compare.
	 */
	public enum LoadReason
	{
		IN_VIEW,
		MEMORY_PRE_CACHE,
		DISK_PRE_CACHE
	}

	/**
	 * Hands out priorities of one reason in request order.
	 */
	public static class PreviewLoadPriorityGenerator
	{
		private final LoadReason _loadReason;

		private final AtomicInteger _sequence = new AtomicInteger(0);

		public PreviewLoadPriorityGenerator(LoadReason loadReason)
		{
			_loadReason = loadReason;
		}

		public PreviewLoadPriority generate()
		{
			return new PreviewLoadPriority(_loadReason, _sequence.getAndIncrement());
		}
	}

	private final LoadReason _loadReason;

	private final int _sequenceNumber;

	PreviewLoadPriority(LoadReason loadReason, int sequenceNumber)
	{
		_loadReason = loadReason;
		_sequenceNumber = sequenceNumber;
	}

	public LoadReason getLoadReason()
	{
		return _loadReason;
	}

	@Override
	public int compareTo(PreviewLoadPriority other)
	{
		int result = _loadReason.compareTo(other._loadReason);
		return result != 0 ? result : (_sequenceNumber < other._sequenceNumber ? -1 : (_sequenceNumber == other._sequenceNumber ? 0 : 1));
	}

	@Override
	public String toString()
	{
		return "load reason:" + _loadReason + ", sequence:" + _sequenceNumber;
	}
}
