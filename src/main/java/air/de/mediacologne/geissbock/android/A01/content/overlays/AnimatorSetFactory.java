/*
 * Hands out a new, empty Android AnimatorSet on each call, with no state kept between calls.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import android.animation.AnimatorSet;

public class AnimatorSetFactory
{
    /**
     * Creates a new AnimatorSet.
     */
    public AnimatorSet createAnimatorSet()
    {
        return new AnimatorSet();
    }
}
