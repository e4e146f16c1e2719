/*
 * Download priority levels, each tied to a lowercase text label.
 */
package air.de.mediacologne.geissbock.android.A01.model.vo;

public enum DownloadPriority
{
	LOW("low"),
	MEDIUM("medium"),
	HIGH("high");

	private final String _priority;

	private DownloadPriority(String priority)
	{
		_priority = priority;
	}

	/**
	 * Case-insensitive match against the labels, so "HIGH" gives HIGH; null or unknown text gives
	 * null.
	 */
	public static DownloadPriority fromString(String priority)
	{
		if (priority != null)
		{
			for (DownloadPriority downloadPriority : DownloadPriority.values())
			{
				if (priority.equalsIgnoreCase(downloadPriority.toString()))
				{
					return downloadPriority;
				}
			}
		}

		return null;
	}

	public String toString()
	{
		return this._priority;
	}
}
