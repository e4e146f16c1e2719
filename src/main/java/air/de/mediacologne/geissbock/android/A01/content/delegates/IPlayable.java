package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;

/**
 * In ContentPlayDelegate, play, pause and reset return true only when the state actually changed.
 * changeVolume accepts 0 to 1 inclusive.
 */
public interface IPlayable 
{
    /**
     * ContentPlayDelegate starts in RESET and reaches PAUSED only from PLAYING.
     */
    enum PlayState
    {
        RESET,
        PLAYING,
        PAUSED
    }

    /**
     * <p>An interface for notifying objects that the play state of its
     * instances has changed.</p>
     */
    interface OnPlayStateChangedListener
    {
        /**
         * <p>Called when the play state of an IPlayableContent changed
         * and optional clean up or resume tasks can be executed.</p>
         *
         * @param playable      the playable whose play state has changed
         * @param newPlayState  the new play state
         */
        public void onPlayStateChange(IPlayableContent playable, PlayState newPlayState);
    }

    boolean play();

    boolean pause();

    void release();

    boolean reset();

    PlayState getPlayState();

    void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);

    boolean changeVolume(float volume);

    float getVolume();
}
