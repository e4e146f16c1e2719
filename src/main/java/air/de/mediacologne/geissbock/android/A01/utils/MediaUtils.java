/*
 * Wraps the system AudioManager, fetched once from the application context. It routes hardware
 * media button events to a BroadcastReceiver and attaches a RemoteControlClient offering play,
 * pause and stop. registerRemoteControlClient stores the receiver's ComponentName, so
 * unregisterRemoteControlClient can later remove both the client and that receiver, and callers
 * use the two as a pair. The class also hands out new MediaPlayer instances and starts the
 * background audio service with a playable's URI.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.overlays.AudioPlayable;
import air.de.mediacologne.geissbock.android.A01.content.overlays.BackgroundAudioService;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utilities for dealing with audio, video, etc.
 */
@Singleton
public class MediaUtils {

  private final AudioManager _audioManager;

  /** Media button receiver registered by the last registerRemoteControlClient call. */
  private ComponentName _mediaButtonReceiver;

  @Inject
  public MediaUtils() {
    _audioManager = (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Register a BroadcastReceiver to receive media button events.
   *
   * @param receiver BroadcastReceiver to receive media button events
   */
  public void registerMediaButtonEventReceiver(BroadcastReceiver receiver) {
    // Only the receiver's runtime class name within the app package is used, not the instance, so
    // any two instances of the same class give the same registration.
    ComponentName name = new ComponentName(MainApplication.getAppContext().getPackageName(), receiver.getClass().getName());
    _audioManager.registerMediaButtonEventReceiver(name);
  }

  public RemoteControlClient registerRemoteControlClient(BroadcastReceiver receiver) {
    registerMediaButtonEventReceiver(receiver);
    ComponentName name = new ComponentName(MainApplication.getAppContext().getPackageName(), receiver.getClass().getName());
    _mediaButtonReceiver = name;
    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    intent.setComponent(name);
    // Uses request code 0 and FLAG_IMMUTABLE. The explicit component set above sends the media
    // button broadcast only to that receiver class.
    PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    RemoteControlClient remoteControl = new RemoteControlClient(mediaPendingIntent);
    _audioManager.registerRemoteControlClient(remoteControl);
    // Only play, pause and stop are offered; other transport keys are not advertised to the remote
    // controls.
    remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    return remoteControl;
  }

  /**
   * Unregisters the client first, then the receiver stored by registerRemoteControlClient.
   * Clearing the field means a second call skips the receiver step.
   */
  public void unregisterRemoteControlClient(RemoteControlClient remote) {
    _audioManager.unregisterRemoteControlClient(remote);
    if (_mediaButtonReceiver != null) {
      _audioManager.unregisterMediaButtonEventReceiver(_mediaButtonReceiver);
      _mediaButtonReceiver = null;
    }
  }

  public AudioManager getAudioManager() {
    return _audioManager;
  }

  /**
   * Each call returns a new, unshared player that the caller owns.
   */
  public MediaPlayer getMediaPlayer() {
    return new MediaPlayer();
  }

  public void startBackgroundAudioService(AudioPlayable p, String action) {
    Intent audioServiceIntent = new Intent(action);
    // String.valueOf turns a null uri into the text "null" rather than failing. setClassName below
    // makes the intent explicit for the service.
    audioServiceIntent.putExtra("playable_uri", String.valueOf(p.getAudioOverlay().uri));
    audioServiceIntent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);
    MainApplication.getAppContext().startService(audioServiceIntent);
  }

}
