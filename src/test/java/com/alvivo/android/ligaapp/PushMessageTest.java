/*
 * Tests push messages end to end under Robolectric. Each test broadcasts a receive intent and
 * takes the service start that the broadcast caused. It then runs GcmIntentService on that intent
 * and checks three things: the notification posted under NOTIFICATION_ID, the message saved in
 * UserPreferences, and the dialog the home screen shows. The first test shows that a message
 * arriving right after another leaves the first notification in place, and that HomeActivity shows
 * the stored message once. The second shows that a deleted_messages type posts nothing, and that a
 * missing title or an unknown sound falls back to defaults.
 */
package com.alvivo.android.ligaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alvivo.android.ligaapp.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The shadow of this manager records what is posted, so size() and getNotification() below read
   * what the service posted.
   */
  private final NotificationManager manager =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  @Test
  public void messageNotifiesOnceAMinuteAndHomeShowsItOnce() throws Exception {
    // The message arrives URL-encoded, and the asserts below expect it decoded, with "+" as a
    // space and "%21" as "!".
    deliver(gcm("Gol+de+la+Liga%21+1-0").putExtra("title", "Gol").putExtra("sound", "gol"));
    // The latest wake lock must no longer be held once the service has handled the intent.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    // A second message right after the first posts nothing new: one notification remains, and it
    // still carries the first title and text.
    deliver(gcm("Otro").putExtra("title", "Otro"));
    assertEquals(1, shadowOf(manager).size());
    Notification n = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    assertEquals("Gol", shadowOf(n).getContentTitle().toString());
    assertEquals("Gol de la Liga! 1-0", shadowOf(n).getContentText().toString());
    // The sound extra "gol" selects the raw resource of that name, addressed by an
    // android.resource URI.
    assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.gol), n.sound);
    // The decoded text is also kept in preferences, for the home screen to pick up.
    assertEquals("Gol de la Liga! 1-0", UserPreferences.getNotifMsg(app));

    ActivityController<HomeActivity> home =
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
    // Opening home shows the stored message in a dialog and clears it from preferences, so it is
    // shown only once.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Gol de la Liga! 1-0", shadowOf(dialog).getMessage());
    assertNull(UserPreferences.getNotifMsg(app));
    // Pausing and resuming raises no second dialog: the latest dialog is still the one from the
    // first start.
    home.pause().resume();
    assertSame(dialog, ShadowDialog.getLatestDialog());
  }

  @Test
  public void otherTypesAreIgnoredAndDefaultsApply() throws Exception {
    // A deleted_messages type is not handled as a plain message, so nothing is posted.
    deliver(gcm("Borrados").putExtra("message_type", "deleted_messages"));
    assertEquals(0, shadowOf(manager).size());
    // The stored message is dated NOTIF_TIMEOUT back, so it does not hold back the next
    // notification.
    UserPreferences.saveNotifMsg(app, "Viejo", System.currentTimeMillis() - GcmIntentService.NOTIF_TIMEOUT);
    // With no title and an unknown sound name, the asserts expect the app's default title and the
    // system default notification sound.
    deliver(gcm("Hola").putExtra("sound", "otro"));
    Notification n = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    assertEquals("Liga Liga", shadowOf(n).getContentTitle().toString());
    assertEquals("Hola", shadowOf(n).getContentText().toString());
    assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
  }

  /**
   * Builds the intent the receiver listens for, limited to this package by its category, with the
   * text in the "message" extra.
   */
  private Intent gcm(String message) {
    return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
        .putExtra("message", message);
  }

  /**
   * The broadcast alone only records a service start, so this checks that the started service is
   * GcmIntentService and then runs handleIntent synchronously on that same intent.
   */
  private void deliver(Intent message) throws Exception {
    app.sendBroadcast(message);
    TestSupport.idle(10);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
    Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
  }
}
