/*
 * Keeps the play state and volume for one playable piece of content and reports each state change
 * to one optional listener. play, pause and reset move between RESET, PLAYING and PAUSED. Each
 * returns true only when the state actually changed, and then notifies the listener with the
 * wrapped playable and the new state. Volume is only validated and stored here; nothing in this
 * class applies it to media.
 */
package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable
{
    //-----------------------------------------------------------------------------------------------
    //  Private attributes
    //-----------------------------------------------------------------------------------------------
    private final IPlayableContent _playable;

    private PlayState _state;

    /**
     * Only one listener is kept: setting another replaces it, and null turns notifications off.
     */
    private OnPlayStateChangedListener _listener;

    private float _volume;

    /********************************
     *  ContentPlayDelegate         *
     ********************************/
    public ContentPlayDelegate(IPlayableContent playable)
    {
        _state = PlayState.RESET;

        _volume = 1.0f;

        _playable = playable;
    }

    //-----------------------------------------------------------------------------------------------
    //  IPlayable implementation
    //-----------------------------------------------------------------------------------------------
    public boolean play()
    {
        boolean success = false;

        // Starts from RESET or PAUSED. A second play() while already playing returns false and
        // fires no event.
        if (_state != PlayState.PLAYING)
        {
            _state = PlayState.PLAYING;
            if (_listener != null)
                _listener.onPlayStateChange(_playable, PlayState.PLAYING);

            success = true;
        }

        return success;
    }

    public boolean pause()
    {
        boolean success = false;

        // Only a playing item can pause, so pausing from RESET returns false and PAUSED is reached
        // only via PLAYING.
        if (_state == PlayState.PLAYING)
        {
            _state = PlayState.PAUSED;

            if (_listener != null)
                _listener.onPlayStateChange(_playable, PlayState.PAUSED);

            success = true;
        }

        return success;
    }

    public void release()
    {
        if (_state == PlayState.PLAYING)
        {

        }
    }

    public boolean reset()
    {
        boolean success = false;

        if (_state != PlayState.RESET)
        {
            _state = PlayState.RESET;

            if (_listener != null)
                _listener.onPlayStateChange(_playable, PlayState.RESET);

            success = true;
        }

        return success;
    }

    public PlayState getPlayState()
    {
        return _state;
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener)
    {
        _listener = listener;
    }

    public boolean changeVolume(float volume)
    {
        // Both ends of the range are allowed: 0.0 and 1.0 pass, while -0.1 or 1.01 throw.
        if (volume < 0.f || volume > 1.0f)
            throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");

        boolean success = false;

        // Uses an exact float comparison, so setting 0.5 twice returns true the first time and
        // false the second.
        if (_volume != volume)
        {
            _volume = volume;

            success = true;
        }

        return success;
    }

    public float getVolume()
    {
        return _volume;
    }
}
