package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;

/**
 * The load priority of a content.
 * Orders content by content type, lifecycle state and sub-priority so that loading can be prioritized.
 */
public class LoadPriority implements Comparable<LoadPriority>
{
    /**
     * Types of content objects
     */
    public enum ContentType
    {
        // Order does matter here. Values are used in compare.

        /**
         * Overlay viewport element
         */
        OVERLAY_VIEWPORT,

        /**
         * Tile viewport element
         */
        TILE_VIEWPORT,

        /**
         * Standard overlay element
         */
        OVERLAY,

        /**
         * Standard tile foreground element
         */
        TILE_FOREGROUND,

        /**
         * Standard overlay background element
         */
        OVERLAY_BACKGROUND,

        /**
         * Standard tile background element
         */
        TILE_BACKGROUND
    }

    /**
     * The content type
     */
    private final ContentType _contentType;

    /**
     * The lifecycle state
     */
    private final IContentLifecycle.LifecycleState _lifecycleState;

    /**
     * The sub-priority value within the lifecycle state
     */
    private final int _subPriority;

    /**
     * Constructor
     * @param contentType the ContentType
     * @param lifecycleState the LifecycleState
     * @param subPriority the sub-priority value within the lifecycle state
     */
    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority)
    {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    /**
     * Compares two LoadPriorities.
     * @param loadPriority The LoadPriority to compare against
     * @return
     *   a positive value if this load priority is higher than the passed load priority<br/>
     *   0 if this load priority is equal to the passed load priority<br/>
     *   a negative value if this load priority is lower than the passed load priority or the passed one is null<br/>
     */
    public int compareTo(LoadPriority loadPriority)
    {
        // The result defaults to -1, so a null argument ranks this priority lower. The loop runs
        // at most once and only serves as a block that each rule can leave with break.
        int result = -1;
        while (loadPriority != null)
        {
            // A TILE_BACKGROUND always ranks below any other content type, whatever its lifecycle
            // state or sub-priority. Two TILE_BACKGROUND values fall through to the rules below.
            if (_contentType == ContentType.TILE_BACKGROUND)
            {
                if (loadPriority._contentType != ContentType.TILE_BACKGROUND)
                    break;
            }
            else
            {
                if (loadPriority._contentType == ContentType.TILE_BACKGROUND)
                {
                    result = 1;
                    break;
                }
            }

            // A lower lifecycle state ordinal means a higher priority.
            if (loadPriority._lifecycleState.ordinal() > _lifecycleState.ordinal())
            {
                result = 1;
                break;
            }

            if (_lifecycleState.ordinal() > loadPriority._lifecycleState.ordinal())
                break;

            // Within the same lifecycle state, the larger sub-priority wins.
            int subPriorityDiff = _subPriority - loadPriority._subPriority;
            if (subPriorityDiff > 0)
            {
                result = 1;
                break;
            }

            if (subPriorityDiff < 0)
                break;

            // Last tie-breaker: the lower ContentType ordinal wins. For example OVERLAY_VIEWPORT
            // (0) against OVERLAY (2) gives 2 - 0 = 2, a positive result. Equal types give 0.
            int contentTypeDiff = loadPriority._contentType.ordinal() - _contentType.ordinal();
            result = contentTypeDiff;
            break;
        }

        return result;
    }

    /**
     * Returns the ContentType
     * @return ContentType
     */
    public ContentType getContentType()
    {
        return _contentType;
    }

    /**
     * Returns the LifecycleState
     * @return LifecycleState
     */
    public IContentLifecycle.LifecycleState getLifecycleState()
    {
        return _lifecycleState;
    }

    /**
     * Returns the sub-priority value within the lifecycle state
     * @return sub-priority value within the lifecycle state
     */
    public int getSubPriority()
    {
        return _subPriority;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }
}
