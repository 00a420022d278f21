/*
 * Covers the splash screen's first and later starts and the settings screen's notification
 * toggles, checking both preferences and what the app posts to its server. Before each test, a
 * response interceptor is added to the HTTP client inside LigaRestClient. It records each request
 * as its path, the response status and its form body, and it is removed after the test. Tests open
 * the launch intent, wait until a nonzero user id is stored, and then use the number of recorded
 * posts to show whether a user was created or updated.
 */
package com.alvivo.android.ligaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.alvivo.android.ligaapp.utils.LigaRestClient;
import com.alvivo.android.ligaapp.utils.UserPreferences;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = UserPreferences.getPreferences(app);
  /**
   * Synchronized because the interceptor adds entries from the HTTP client's threads while the
   * test reads from its own.
   */
  private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Logs each request as "path status &body&"; the ampersands around the form body let a test
   * match a whole key=value pair with contains("&key=value&").
   */
  private final HttpResponseInterceptor recorder = (r, c) -> {
    HttpEntityEnclosingRequest sent = (HttpEntityEnclosingRequest) c.getAttribute(ExecutionContext.HTTP_REQUEST);
    posts.add(sent.getRequestLine().getUri() + " " + r.getStatusLine().getStatusCode() + " &"
        + EntityUtils.toString(sent.getEntity()) + "&");
  };

  @Before
  public void record() {
    http().addResponseInterceptor(recorder);
  }

  @After
  public void stopRecording() {
    // The client is static and outlives the test, so each recorder is removed by its class, which
    // is this lambda's class, rather than piling up across tests.
    http().removeResponseInterceptorByClass(recorder.getClass());
  }

  @Test
  public void firstStartPlaysRegistersAndOpensHome() throws Exception {
    // The intro sound lasts 3 s with no preparation delay, so it can start at once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
        + app.getPackageName() + "/" + R.raw.ligaliga2), new ShadowMediaPlayer.MediaInfo(3000, 0));
    List<ShadowMediaPlayer> players = new ArrayList<>();
    // Collects the shadow of each media player the app creates, in creation order.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    Intent launch = launch();
    Activity splash = TestSupport.open(launch);
    assertEquals(R.raw.ligaliga2, players.get(0).getSourceResId());
    assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    TestSupport.waitFor(() -> UserPreferences.getUserId(app) != 0);
    // Exactly one request was made: the saveUser post that created the user, answered with 200.
    assertEquals(1, posts.size());
    assertTrue(posts.get(0).startsWith("/saveUser 200 "));
    assertTrue(prefs.getString(SplashScreenActivity.PROPERTY_REG_ID, "").startsWith("stub-"));
    // A new user starts with three notification kinds on and NOTIF_OTROS off.
    assertTrue(UserPreferences.getBooleanForKey(app, UserPreferences.NOTIF_HOY_JUEGA));
    assertTrue(UserPreferences.getBooleanForKey(app, UserPreferences.NOTIF_GOL));
    assertTrue(UserPreferences.getBooleanForKey(app, UserPreferences.NOTIF_INICIO_FIN));
    assertFalse(UserPreferences.getBooleanForKey(app, UserPreferences.NOTIF_OTROS));
    opensHome(splash);

    // A second start with the stored registration keeps the same user and registration id and
    // posts nothing more.
    long id = UserPreferences.getUserId(app);
    String regId = prefs.getString(SplashScreenActivity.PROPERTY_REG_ID, null);
    opensHome(TestSupport.open(launch));
    assertEquals(id, UserPreferences.getUserId(app));
    assertEquals(regId, prefs.getString(SplashScreenActivity.PROPERTY_REG_ID, null));
    assertEquals(1, posts.size());
  }

  @Test
  public void registersAgainOnlyWhereNeeded() throws Exception {
    // A registration the server never answered: registers again and asks for a user.
    prefs.edit().putString(SplashScreenActivity.PROPERTY_REG_ID, "stub-old").putInt("appVersion", 1).commit();
    Intent launch = launch();
    TestSupport.open(launch);
    TestSupport.waitFor(() -> UserPreferences.getUserId(app) != 0);
    assertNotEquals("stub-old", prefs.getString(SplashScreenActivity.PROPERTY_REG_ID, null));
    // An app update drops the registration: registers again, but keeps its user.
    long id = UserPreferences.getUserId(app);
    prefs.edit().putString(SplashScreenActivity.PROPERTY_REG_ID, "stub-old").putInt("appVersion", 0).commit();
    TestSupport.open(launch);
    TestSupport.waitFor(() -> !"stub-old".equals(prefs.getString(SplashScreenActivity.PROPERTY_REG_ID, null)));
    // The extra second leaves time for any user request; posts stays at the first saveUser, so no
    // new user was asked for.
    TestSupport.idle(1000);
    assertEquals(id, UserPreferences.getUserId(app));
    assertEquals(1, posts.size());
  }

  @Test
  public void configuracionShowsAndSendsChoices() throws Exception {
    Activity splash = TestSupport.open(launch());
    TestSupport.waitFor(() -> UserPreferences.getUserId(app) != 0);
    TestSupport.idle(2000);
    Activity home = TestSupport.open(shadowOf(splash).getNextStartedActivity());
    // Drawer row 6 opens the settings screen; its first three toggles start checked, matching the
    // defaults stored at registration.
    TestSupport.drawerRow(home, 6);
    int[] toggles = {R.id.toggle1, R.id.toggle2, R.id.toggle3, R.id.toggle4, R.id.toggle5, R.id.toggle6};
    for (int i = 0; i < 6; i++) {
      assertEquals(i < 3, ((ToggleButton) home.findViewById(toggles[i])).isChecked());
    }
    // Toggling the fourth sends an updateUser post carrying the user id and every setting, with
    // notifOtro now true.
    home.findViewById(R.id.toggle4).performClick();
    TestSupport.waitFor(() -> posts.size() == 2);
    String sent = posts.get(1);
    assertTrue(sent, sent.startsWith("/updateUser 200 "));
    for (String p : new String[] {"userId=" + UserPreferences.getUserId(app), "notifHoy=true", "notifGol=true",
        "notifInic=true", "notifOtro=true", "notifDatos=false", "notifCoraz=false"}) {
      assertTrue(sent, sent.contains("&" + p + "&"));
    }
    assertTrue(UserPreferences.getBooleanForKey(app, UserPreferences.NOTIF_OTROS));
    assertTrue(UserPreferences.getBooleanForKey(app, UserPreferences.NOTIF_GOL));
  }

  /**
   * Returns the launcher's intent for this package, which the tests open as the splash screen.
   */
  private Intent launch() {
    return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  /**
   * Reads LigaRestClient's static AsyncHttpClient by reflection and returns the Apache client
   * beneath it, where interceptors can be added.
   */
  private static DefaultHttpClient http() {
    AsyncHttpClient client = ReflectionHelpers.getStaticField(LigaRestClient.class, "client");
    return (DefaultHttpClient) client.getHttpClient();
  }

  /**
   * After 2 s of idling, the splash screen must have started HomeActivity and be finishing.
   */
  private void opensHome(Activity splash) throws Exception {
    TestSupport.idle(2000);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }
}
