/*
 * Wraps the system NotificationManager, fetched once from the application context. It hands out
 * builders tied to that context and posts or cancels notifications by integer id.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helper class for creating and posting notifications.
 */
@Singleton
public class NotificationHelper {

  private NotificationManager _notificationManager;

  @Inject
  public NotificationHelper() {
    _notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public Notification.Builder getNewBuilder() {
    return new Notification.Builder(MainApplication.getAppContext());
  }

  /**
   * Posting again with the same id replaces the earlier notification; managerCancel removes it by
   * that id.
   */
  public void managerNotify(int id, Notification notification) {
    _notificationManager.notify(id, notification);
  }

  public void managerCancel(int id) {
    _notificationManager.cancel(id);
  }

}
