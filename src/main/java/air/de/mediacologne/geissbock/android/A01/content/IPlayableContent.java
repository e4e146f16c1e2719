/*
 * Exposes a content object's play delegate through one accessor.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;

public interface IPlayableContent {
    public IPlayable getPlayDelegate();
}
